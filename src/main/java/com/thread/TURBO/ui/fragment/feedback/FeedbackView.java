/*
 * Callbacks the feedback presenter uses to report submit success or an error.
 */
package com.thread.TURBO.ui.fragment.feedback;

import mvp.BaseView;

public interface FeedbackView  extends BaseView{
    void onSubmitSuccess();

    void showError(String message);
}
