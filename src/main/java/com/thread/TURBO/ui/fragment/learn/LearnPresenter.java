/*
 * Contract for the learn screen's presenter: supply the section model for a context, and open one
 * chosen section using that context.
 */
package com.thread.TURBO.ui.fragment.learn;

import android.content.Context;

import com.thread.TURBO.model.LearnModel;

import mvp.BasePresenter;

public interface LearnPresenter extends BasePresenter<LearnView> {
    LearnModel getLearnModel(Context context);
    void openSection(LearnModel.SectionItem item, Context context);
}
