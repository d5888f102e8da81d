/*
 * The feedback fragment works through this contract. prepare loads the quiz and resets the answer
 * list, and the view fills that list before submit sends it.
 */
package com.thread.TURBO.ui.fragment.feedback;

import android.content.Context;

import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.model.LearnModel;

import java.util.ArrayList;

import mvp.BasePresenter;

public interface FeedbackPresenter  extends BasePresenter<FeedbackView> {
    void prepare(Context context);

    LearnModel.Feedback getFeedback2();

    ArrayList<FeedbackBody.FeedbackItem> getAnswerItems();

    void submit(Context context);
}
