/*
 * Loads the feedback quiz from the learn sections, holds the answer records the fragment fills in,
 * and sends them as one request. Results come back on the main thread and reach the attached view
 * as progress, success or error calls, so attachView must run before submit.
 */
package com.thread.TURBO.ui.fragment.feedback;

import android.content.Context;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;

import java.util.ArrayList;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.talberia.backbone.DataResponse;

import subscriptions.SubscriptionHelper;

public class FeedbackPresenterImpl implements FeedbackPresenter {
    private LearnModel.Feedback feedback;
    private ArrayList<FeedbackBody.FeedbackItem> items;

    private FeedbackView view;

    @Override
    public void prepare(Context context) {
        // Each prepare replaces the quiz and starts an empty answer list, dropping any records
        // from an earlier build.
        this.feedback = ((LearnModel) MainApp.resourceManager.getLearnSections().create(context)).getFeedback();
        items = new ArrayList<>();
    }

    @Override
    public LearnModel.Feedback getFeedback2() {
        return feedback;
    }

    @Override
    public ArrayList<FeedbackBody.FeedbackItem> getAnswerItems() {
        return items;
    }

    @Override
    public void attachView(FeedbackView view) {
        this.view = view;
    }

    @Override
    public void submit(Context context) {

        FeedbackBody feedbackBody = new FeedbackBody();
        feedbackBody.setResponses(getAnswerItems());
        view.showProgress();
        // The request runs on an io thread and its callbacks on the main thread, so the view is
        // always called on the UI thread; the subscription is registered with the shared helper.
        SubscriptionHelper.addSubscription(MainApp.dataProvider.sendFeedback(feedbackBody)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onSendResponse, this::onSendError));
    }

    private void onSendResponse(DataResponse dataResponse) throws Exception {
        view.hideProgress();
        // A response that is not a success still arrives here, and its message becomes the error
        // shown.
        if (dataResponse.isSuccess()) {
            view.onSubmitSuccess();
            AppLogger.info(LogTags.FEEDBACK, "Participant posted the feedback successfully.");
        } else {
            // With translation on, the server message serves as its own lookup key and default, so
            // an untranslated message is shown unchanged.
            if(LanguageConfirmationActivity.isTranslationEnabled())
                view.showError(Applanga.getString(dataResponse.getMessage(),dataResponse.getMessage()));
            else
                view.showError(dataResponse.getMessage());
            AppLogger.error(LogTags.FEEDBACK, "Status code : %s, %s", dataResponse.getStatusCode(), dataResponse.getMessage());
        }
    }

    /**
     * Failures of the request itself hide the progress and pass the exception message on; when it
     * is not a JSON body, the view shows its generic error instead.
     */
    private void onSendError(Throwable throwable) throws Exception {
        view.hideProgress();
        if(LanguageConfirmationActivity.isTranslationEnabled())
            view.showError(Applanga.getString(throwable.getMessage(),throwable.getMessage()));
        else
            view.showError(throwable.getMessage());
        AppLogger.exception(LogTags.FEEDBACK, throwable, "Send Feedback exception");
    }
}
