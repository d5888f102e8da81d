/*
 * Builds a feedback form from the quiz the presenter loads, turns the user's input into answer
 * records and hands them to the presenter for sending. buildQuestions inflates one row per quiz
 * item, either a number scale, a labeled scale or a text field, records the row's input view in
 * itemViews under the item identifier, and appends one FeedbackItem per item to the presenter's
 * answer list in quiz order. On send, submitFeedback walks the quiz again by index, reads each
 * view's value and writes it into the FeedbackItem at the same index before calling submit. The
 * presenter reports back through onSubmitSuccess, showError and the progress methods, which fade
 * an overlay stacked over the form.
 */
package com.thread.TURBO.ui.fragment.feedback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.logging.AppLogger;
import app.logging.LogTags;

import prefs.PreferenceStore;
import app.resources.ResourceColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.bridge.body.MessageResponse;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.BaseFragment;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.Util;
import com.thread.threadexternallibraries.widget.IndicatorSeekBar;
import com.thread.threadexternallibraries.widget.OnSeekChangeListener;
import com.thread.threadexternallibraries.widget.SeekParams;

import adapters.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.talberia.backbone.ui.views.IScaleView;
import org.talberia.backbone.ui.views.ScaleHorizontalView;
import org.talberia.backbone.ui.views.ScaleVerticalView;
import org.talberia.backbone.utils.ViewUtils;

public class FeedbackFragment extends BaseFragment implements FeedbackView {

    /**
     * Question rows are inserted from child index 2 onward, so this layout must already hold at
     * least two children ahead of them.
     */
    @BindView(R.id.ll_container)
    LinearLayout mainContainer;

    private FeedbackPresenter presenter;

    /**
     * Maps a quiz item identifier to the view holding that item's answer; it is rebuilt on each
     * buildQuestions run, and a labeled scale item with no labels never gets an entry.
     */
    private HashMap<String, View> itemViews;

    /**
     * Progress overlay added on top of the form inside the root FrameLayout; it starts GONE and is
     * faded in and out around submission.
     */
    private View progressView;
    @BindView(R.id.bt_send)
    Button sendBtn;
    @BindView(R.id.tv_feedback_summary)
    TextView summary;


    /**
     * Shared by every text question; each edit sets the send button from that one field alone, so
     * emptying any field disables sending even if other fields still hold text.
     */
    private TextWatcherAdapter textWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateSendButton(charSequence.length() > 0);
        }
    };

    /**
     * Switches the background drawable and text color together with the enabled flag, so the
     * button's look always matches whether clicks go through.
     */
    private void updateSendButton(boolean isEnabled) {
        if (isEnabled) {
            sendBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_active));
            sendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_inactive));
            sendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
            sendBtn.setEnabled(false);
        }
    }

    /**
     * Attached to every scale's seek bar so dragging it inside a scrolling parent does not scroll
     * the page: the parent is told not to intercept from finger down until finger up.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (v, event) -> {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Disallow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Allow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Let the seek bar handle the touch event itself.
        v.onTouchEvent(event);
        // Returning true marks the event consumed, because the seek bar was already given it by
        // hand just above.
        return true;
    };

    /**
     * Submits only when the quiz list exists; with no quiz the click does nothing.
     */
    private void onSendClicked(View view) {
        if (presenter.getFeedback2().getQuiz() != null) {
            submitFeedback();
        }
    }


    /**
     * Order matters here: views are bound before buildQuestions writes into mainContainer and
     * summary, and the presenter is attached and prepared before buildQuestions reads the quiz and
     * answer list from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wraps the inflated form and the progress overlay in one FrameLayout so the overlay draws
        // over the form; ButterKnife then binds against this wrapper.
        FrameLayout frameLayout = new FrameLayout(container.getContext());
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_feedback, container, false);
        frameLayout.addView(rootView);
        progressView = inflater.inflate(R.layout.progress, container, false);
        frameLayout.addView(progressView);
        progressView.setVisibility(View.GONE);
        ButterKnife.bind(this, frameLayout);

        presenter = new FeedbackPresenterImpl();
        presenter.attachView(this);
        presenter.prepare(getActivity());
        buildQuestions(inflater);
        sendBtn.setOnClickListener(this::onSendClicked);
        return frameLayout;
    }

    /**
     * Adds a scale whose positions are label indexes, so the seek bar value picks a label
     * directly. Labels are translated in place inside the quiz item, and an untranslated copy is
     * kept for the answer sent to the server.
     */
    private void addLabeledScale(LinearLayout container, final LearnModel.QuizItem quizItem) {

        TextView item = container.findViewById(R.id.tv_title);
        Applanga.setText(item, quizItem.getBody());

        final IScaleView scaleView;

        RelativeLayout scaleViewImpl;

        if ("Horizontal".equals(quizItem.getDirection())) {
            ScaleHorizontalView scaleHorizontalView = new ScaleHorizontalView(getActivity(), null,
                    true);
            scaleViewImpl = scaleHorizontalView;
            scaleView = scaleHorizontalView;
        } else {
            ScaleVerticalView scaleVerticalView = new ScaleVerticalView(getActivity(), null);
            scaleViewImpl = scaleVerticalView;
            scaleView = scaleVerticalView;
        }

        //Label scales ranging from minValue to maxValue
        if (quizItem.getLabels() != null && quizItem.getLabels().size() > 0) {
            // With labels [low, mid, high] this gives min 0, max 2 and three intervals, one per
            // label.
            int minValue = 0;
            int maxValue = quizItem.getLabels().size() - 1;
            final List<String> labels = quizItem.getLabels();
            {
                // The English copy is taken only when none exists yet, and before the loop below
                // overwrites labels, which is the quiz item's own list, with translated text.
                if (quizItem.getLabelsInEnglish() == null) {
                    quizItem.setLabelsInEnglish(new ArrayList<>(labels));
                }
                if (LanguageConfirmationActivity.isTranslationEnabled()) {
                    for (int i = 0; i < labels.size(); i++) {
                        // Each label is looked up under identifier_labels_i with the current text
                        // as default, so a missing translation keeps the original label.
                        labels.set(i, Applanga.getString(quizItem.getIdentifier() + "_labels_" + i, quizItem.getLabels().get(i)));
                    }
                }
            }

            String minStr = labels.get(minValue);
            String maxStr = labels.get(maxValue);

            scaleView.setIntervals(minValue, maxValue, labels.size());
            scaleView.setMinMaxLabels(minStr, maxStr);

            // Shows the label for the current seek position; progress is used directly as an index
            // into labels, which holds one entry per interval.
            scaleView.getSeekBar().setOnSeekChangeListener(new OnSeekChangeListener() {

                @Override
                public void onSeeking(SeekParams seekParams) {
                    if (scaleView.getProgressText() == null) {
                        scaleView.setProgressText(labels.get(seekParams.progress));
                    } else {
                        Applanga.setText(scaleView.getProgressText(), labels.get(seekParams.progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                    if (scaleView.getProgressText() == null) {
                        scaleView.setProgressText(labels.get(seekBar.getProgress()));
                    } else {
                        Applanga.setText(scaleView.getProgressText(), labels.get(seekBar.getProgress()));
                    }
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                }
            });
            scaleView.setIntervalLabels(new ArrayList<>(labels));

            // Only a scale that has labels reaches the form and itemViews; with null or empty
            // labels the title row still appears without a scale, and that item's answer stays
            // empty.
            container.addView(scaleViewImpl);
            itemViews.put(quizItem.getIdentifier(), (View) scaleView);
            scaleView.getSeekBar().setOnTouchListener(touchListener);
        }
    }

    /**
     * Adds a scale of plain numbers from the item's min to max value, showing the current number
     * while dragging.
     */
    private void addNumberScale(LinearLayout container, final LearnModel.QuizItem quizItem) {
        TextView item = container.findViewById(R.id.tv_title);
        Applanga.setText(item, quizItem.getBody());

        final IScaleView scaleView;

        RelativeLayout scaleViewImpl;

        if ("Horizontal".equals(quizItem.getDirection())) {
            ScaleHorizontalView scaleHorizontalView = new ScaleHorizontalView(getActivity(), null,
                    true);
            scaleViewImpl = scaleHorizontalView;
            scaleView = scaleHorizontalView;
        } else {
            ScaleVerticalView scaleVerticalView = new ScaleVerticalView(getActivity(), null);
            scaleViewImpl = scaleVerticalView;
            scaleView = scaleVerticalView;
        }

        // With a middle value the scale has one interval per whole number: min 1, max 5 gives 4 +
        // 1 = 5 intervals, while a span of 0 or 1 falls back to 2. Without a middle value only the
        // two ends are offered.
        int intervalCount;
        if (quizItem.isMiddleValue()) {
            intervalCount = (quizItem.getMaxValue() - quizItem.getMinValue());
            if (intervalCount > 1)
                intervalCount += 1;
            else
                intervalCount = 2;
        } else
            intervalCount = 2;

        scaleView.setIntervals(quizItem.getMinValue(), quizItem.getMaxValue(), intervalCount);
        scaleView.setMinMaxValues(String.valueOf(quizItem.getMinValue()), String.valueOf(quizItem.getMaxValue()));

        scaleView.getSeekBar().setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (scaleView.getProgressText() == null) {
                    scaleView.setProgressText(String.valueOf(seekParams.progress));
                } else {
                    Applanga.setText(scaleView.getProgressText(), String.valueOf(seekParams.progress));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                if (scaleView.getProgressText() == null) {
                    scaleView.setProgressText(String.valueOf(seekBar.getProgress()));
                } else {
                    Applanga.setText(scaleView.getProgressText(), String.valueOf(seekBar.getProgress()));
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        // Horizontal scales get tick labels counted by tick position, from 0 up to tick count
        // minus 1, not from the item's min value; vertical scales get no tick labels.
        if (scaleView instanceof ScaleHorizontalView) {
            ArrayList<String> tickLabels = new ArrayList<>();

            for (int i = 0; i < scaleView.getSeekBar().getTickCount(); i++) {
                String label = String.valueOf(i);
                tickLabels.add(label);
            }

            scaleView.setIntervalLabels(tickLabels);
        }

        container.addView(scaleViewImpl);
        // Registered under the identifier so submitFeedback can read the seek bar progress back as
        // the answer.
        itemViews.put(quizItem.getIdentifier(), (View) scaleView);
        scaleView.getSeekBar().setOnTouchListener(touchListener);
    }

    /**
     * Adds a full-width text field with 20dp side margins, whose length cap comes from the item's
     * limit.
     */
    private void addTextQuestion(LinearLayout container, final LearnModel.QuizItem quizItem, EditText editText) {

        TextView item = container.findViewById(R.id.tv_title);
        Applanga.setText(item, quizItem.getBody());

        final int leftRightMargin = getResources().getDimensionPixelSize(R.dimen.d_20dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftRightMargin;
        params.rightMargin = leftRightMargin;
        editText.setLayoutParams(params);
        editText.addTextChangedListener(textWatcher);

        // An empty or null limit caps input at 4096 characters. A limit that is not a number, such
        // as "abc", is logged and the cap becomes 1000, while "250" gives 250.
        if (!TextUtils.isEmpty(quizItem.getLimit())) {
            int length = 1000;
            try {
                length = Integer.parseInt(quizItem.getLimit());
            } catch (NumberFormatException e) {
                AppLogger.error(LogTags.FEEDBACK_INPUT, "Feedback: ", e);
            }
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024 * 4)});
        }
        // Text items always get an entry in itemViews, which submitFeedback relies on when it
        // casts the view to EditText without a null check.
        container.addView(editText);
        itemViews.put(quizItem.getIdentifier(), editText);
    }


    /**
     * Fills the summary and question rows and builds the answer list. The list grows by one record
     * per quiz item, so this must run once per presenter preparation for records to stay aligned
     * with the quiz by index.
     */
    private void buildQuestions(LayoutInflater inflater) {
        if (presenter.getFeedback2() != null && presenter.getFeedback2().getSummary() != null) {
            // The translated summary is written back into the feedback model, so later reads see
            // the translated text.
            if (LanguageConfirmationActivity.isTranslationEnabled())
                presenter.getFeedback2().summary = Applanga.getString(MainApp.dataProvider.getStudyId() + "_LEARN_FEEDBACK_summary", presenter.getFeedback2().getSummary());
            Applanga.setText(summary, presenter.getFeedback2().getSummary());
        }

        itemViews = new HashMap<>();
        int position = 0;

        if (presenter.getFeedback2().getQuiz() != null) {
            for (LearnModel.QuizItem quizItem : presenter.getFeedback2().getQuiz()) {
                LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.layout_linear, null);
                // Captured before translation, so the answer record keeps the original question as
                // its body and text, and the translated body as its display text.
                final String questionText = quizItem.getBody();
                {
                    if (LanguageConfirmationActivity.isTranslationEnabled()) {
                        final String staticText = Applanga.getString(quizItem.getIdentifier() + "_body", quizItem.getBody());
                        // Translated min and max values must be numeric strings, since
                        // Integer.parseInt throws on anything else.
                        final int minValue = Integer.parseInt(Applanga.getString(quizItem.getIdentifier() + "_minvalue", quizItem.getMinValue() + ""));
                        final int maxValue = Integer.parseInt(Applanga.getString(quizItem.getIdentifier() + "_maxvalue", quizItem.getMaxValue() + ""));
                        // A null limit stays null, so addTextQuestion falls back to its default
                        // cap.
                        final String limit = quizItem.getLimit() == null ? null : Applanga.getString(quizItem.getIdentifier() + "_limit", quizItem.getLimit());
                        quizItem.setBody(staticText);
                        quizItem.setMinValue(minValue);
                        quizItem.setMaxValue(maxValue);
                        quizItem.setLimit(limit);
                    }
                }
                // Items of any other type get no row but still receive an answer record below,
                // which keeps answer indexes matching quiz indexes.
                switch (quizItem.getType()) {
                    case "numberScale":
                        addNumberScale(itemLayout, quizItem);
                        mainContainer.addView(itemLayout, ++position + 1);
                        // A scale always has a value, so the send button is enabled as soon as one
                        // is shown; a form of only text questions waits for typing.
                        updateSendButton(true);
                        break;
                    case "text":
                        EditText editText = (EditText) inflater.inflate(R.layout.rsb_item_edit_text, null);
                        addTextQuestion(itemLayout, quizItem, editText);
                        mainContainer.addView(itemLayout, ++position + 1);
                        break;
                    case "customScale":
                        addLabeledScale(itemLayout, quizItem);
                        mainContainer.addView(itemLayout, ++position + 1);
                        updateSendButton(true);
                        break;
                }

                // One record per quiz item, filled with question and language details now; the
                // answer text is added in submitFeedback.
                FeedbackBody.FeedbackItem feedbackItem = new FeedbackBody.FeedbackItem();
                feedbackItem.setQuestionId(quizItem.getIdentifier());
                feedbackItem.setQuestionBody(questionText);
                feedbackItem.setQuestionType(quizItem.getType());
                // Language id and display culture come from stored preferences and default to
                // empty strings when unset.
                feedbackItem.setAppLanguageId(PreferenceStore.getPreferences(true).getString("languageId", ""));
                feedbackItem.setDisplayLanguage(PreferenceStore.getPreferences(true).getString("languageCultureFull", ""));
                feedbackItem.setQuestionText(questionText);
                feedbackItem.setDisplayQuestionText(quizItem.getBody());
                feedbackItem.setStudyVersionId(MainApp.dataProvider.getStudyVersion());
                presenter.getAnswerItems().add(feedbackItem);
            }
        }


    }

    /**
     * Copies every answer from the form into the presenter's records and starts the upload;
     * nothing is sent when the device reports no network.
     */
    private void submitFeedback() {

        if (!Util.isNetworkAvailable(requireContext())) {
            showToast(R.string.no_internet);
            return;
        }

        for (int i = 0; i < presenter.getFeedback2().getQuiz().size(); i++) {
            LearnModel.QuizItem quizItem = presenter.getFeedback2().getQuiz().get(i);
            // Looks up the view by identifier but writes the record at index i, relying on
            // buildQuestions having appended one record per quiz item in the same order.
            View itemView = itemViews.get(quizItem.getIdentifier());
            String answer = "";
            String displayAnswer = "";
            switch (quizItem.getType()) {
                case "text":
                    answer = ((EditText) itemView).getText().toString();
                    displayAnswer = answer;
                    break;
                case "numberScale":
                    if (itemView != null) {
                        // For number scales the seek bar progress is both the sent and the shown
                        // answer.
                        answer = String.valueOf(((IScaleView) itemView).getSeekBar().getProgress());
                        displayAnswer = answer;
                    }
                    break;
                case "customScale":
                    if (itemView != null) {
                        // The shown answer comes from the translated labels and the sent answer
                        // from the English copy, both at the same seek index; index 2 sends the
                        // third English label.
                        final ArrayList<String> labels = quizItem.getLabels();
                        IScaleView scaleView = (IScaleView) itemView;
                        displayAnswer = labels.get(scaleView.getSeekBar().getProgress());
                        answer = quizItem.getLabelsInEnglish().get(scaleView.getSeekBar().getProgress());

                    }
                    break;
            }
            presenter.getAnswerItems().get(i).setAnswerText(answer);
            presenter.getAnswerItems().get(i).setDisplayAnswerText(displayAnswer);
        }

        // submit also calls showProgress through the view, and the fade-in below starts the same
        // animation again.
        presenter.submit(getActivity());
        progressView.animate().alpha(1).withStartAction(this::resetProgressView);
    }

    /**
     * Runs as the fade's start action: the overlay becomes visible at alpha 0, so the animation
     * goes from transparent to opaque.
     */
    private void resetProgressView() {
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0f);
    }

    /**
     * Replaces the whole container with the app's main fragment; skipped when the fragment is no
     * longer attached to an activity.
     */
    @Override
    public void onSubmitSuccess() {


        if (getActivity() != null) {
            Fragment fragment = ViewUtils.createFragment(MainApp.instance.getMainFragmentName());


            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

    }

    /**
     * Treats the message as a JSON body with a message field. If it does not parse as one, or is
     * null so that fromJson returns null and the getter throws, a generic server error is shown
     * instead.
     */
    @Override
    public void showError(String message) {
        try {
            MessageResponse messageResponse = new Gson().fromJson(message, MessageResponse.class);
            showMessage(messageResponse.getMessage());
        } catch (Exception e) {
            showMessage(ResourceColors.getString(R.string.error_server));
        }
    }

    /**
     * Shows a dialog with one OK button; does nothing when the fragment has no context, so no
     * dialog is built after detach.
     */
    public void showAlert(String message) {

        if (getContext() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Applanga.setPositiveButton(Applanga.setMessage(builder, message), Applanga.getString(getResources(), R.string.label_ok),
                FeedbackFragment::dismissDialog).create()
                .show();
    }

    /**
     * Used as the OK button handler; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showProgress() {
        // Same start as resetProgressView: the overlay turns visible at alpha 0, then fades to
        // fully opaque.
        progressView.animate().alpha(1).withStartAction(this::showProgressView);
    }

    private void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0f);
    }

    @Override
    public void hideProgress() {
        // The overlay is set GONE only after the fade to 0 ends, so it stays drawn during the fade
        // and then stops covering the form.
        progressView.animate().alpha(0).withEndAction(this::hideProgressView);
    }

    private void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Every message is shown in the alert dialog.
     */
    public void showMessage(String message) {
        showAlert(message);
    }
}
