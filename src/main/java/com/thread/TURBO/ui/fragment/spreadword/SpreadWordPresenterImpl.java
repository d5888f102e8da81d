/*
 * Loads the social sharing section from the app's learn content the first time either getter is
 * called and caches it. Both the whole section and its options map are then served from that
 * cache. shareVia matches the option's display text to build and start an intent for email, SMS or
 * a view action, and does nothing for any other text. The attached view is stored but not used by
 * the methods here.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel;

import java.util.Map;

import org.talberia.backbone.utils.TextUtils;

public class SpreadWordPresenterImpl implements SpreadWordPresenter {

    private SpreadWordView view;
    /**
     * Null until the first getter call. After that it is reused, so a later context argument does
     * not cause a reload.
     */
    private LearnModel.SocialSharing socialSharing;

    @Override
    public Map<String, LearnModel.SocialSharing.SharingOptions> getSharingOptions(Context context) {
        if (socialSharing == null) {
            socialSharing = ((LearnModel) MainApp.resourceManager.getLearnSections().create(context)).getSocialSharing();
        }
        return socialSharing.getSharingOptions();
    }

    @Override
    public void shareVia(String option, Context context) {
        // The option's display text selects the share channel
        switch (option) {
            case "Share via Email":
                // A mailto URI with an empty address opens mail apps with no recipient filled in.
                // The body text comes from the subject of the "email" option.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", ""));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getSharingOptions(context).get("email").getSubject());
                // Wrapping the intent in a chooser makes the system show an app picker, titled
                // with the localized send-with string.
                context.startActivity(Intent.createChooser(emailIntent, Applanga.getString(context.getResources(), R.string.send_with)));
                break;

            case "Share via SMS":
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                // An "sms:" URI with no number opens a messaging app without a recipient.
                smsIntent.setData(Uri.parse("sms:"));
                context.startActivity(smsIntent);
                break;

            case "Share on Twitter":
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
                twitterIntent.setData(Uri.parse("" + TextUtils.urlEncode("Twitter")));
                context.startActivity(twitterIntent);
                break;
        }
    }

    @Override
    public LearnModel.SocialSharing getSocialSharing2(Context context) {
        if (socialSharing == null) {
            socialSharing = ((LearnModel) MainApp.resourceManager.getLearnSections().create(context)).getSocialSharing();
        }
        return socialSharing;
    }

    @Override
    public void attachView(SpreadWordView view) {
        this.view = view;
    }

}
