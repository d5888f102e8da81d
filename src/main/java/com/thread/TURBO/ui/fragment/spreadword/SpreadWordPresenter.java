/*
 * Contract the sharing screen uses to read its sharing summary and options and to launch a share
 * for a chosen option, with a context passed on each call.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import android.content.Context;

import com.thread.TURBO.model.LearnModel;

import java.util.Map;

import mvp.BasePresenter;

public interface SpreadWordPresenter extends BasePresenter<SpreadWordView> {
    LearnModel.SocialSharing getSocialSharing2(Context context);

    Map<String, LearnModel.SocialSharing.SharingOptions> getSharingOptions(Context context);

    void shareVia(String option, Context context);
}
