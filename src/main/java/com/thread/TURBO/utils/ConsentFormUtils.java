package com.thread.TURBO.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.ui.ViewWebDocumentActivity;

import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.Cohort;

/**
 * The documents the profile screen shows: the consent of the participant's cohort, the licence and
 * the privacy policy, all from the study's downloaded files.
 */
public final class ConsentFormUtils {

    private static final String PRIVACY_POLICY_FILE = "privacy_policy.html";

    private ConsentFormUtils() {
    }

    /** The cohort's first consent in the study's cohorts file, or null. */
    private static AssociatedConsent findConsent(Context context, String cohortId) {
        CohortSectionModel cohorts = MainApp.resourceManager.getCohortSections().create(context);
        if (cohorts == null) {
            return null;
        }
        for (Cohort cohort : cohorts.getCohortList()) {
            if (cohort.cohortId != null && cohort.cohortId.equals(cohortId) && !cohort.getAssociatedConsentList().isEmpty()) {
                return cohort.getAssociatedConsentList().get(0);
            }
        }
        return null;
    }

    /** The review row is shown only when the cohort has a consent to review. */
    public static void showAgreementStatus(Context context, TextView textView, String cohortId) {
        textView.setVisibility(findConsent(context, cohortId) != null ? View.VISIBLE : View.GONE);
    }

    /** Opens the cohort's consent document (the study file named after the consent id). */
    public static void viewConsentForm(Context context, String cohortId) {
        AssociatedConsent consent = findConsent(context, cohortId);
        if (consent != null) {
            String path = MainApp.resourceManager.generateAbsolutePath(context, 0, consent.consentId + ".html");
            context.startActivity(ViewWebDocumentActivity.newIntent(context, consent.consentName, path));
        }
    }

    /** Starts an e-mail to the participant's own address about their consent. */
    public static void emailConsent(Context context) {
        Profile profile = MainApp.profileRepository.getProfile();
        String address = profile != null && profile.getEmail() != null ? profile.getEmail() : "";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_consent));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_with)));
    }

    public static void viewLicenseInfo(Context context) {
        context.startActivity(ViewWebDocumentActivity.newIntent(context, context.getString(R.string.label_license),
                MainApp.resourceManager.getLicense().getAbsolutePath(context)));
    }

    public static void viewPrivacyPolicy(Context context) {
        context.startActivity(ViewWebDocumentActivity.newIntent(context, context.getString(R.string.label_privacy_policy),
                MainApp.resourceManager.generateAbsolutePath(context, 0, PRIVACY_POLICY_FILE)));
    }
}
