/*
 * Presenter contract for the profile screen, attached to a ProfileView through BasePresenter:
 * signing in and out, applying a stored account's country and language, editing and saving the
 * profile, withdrawing from the study and checking study status.
 */
package com.thread.TURBO.ui.fragment.profile;

import android.content.Context;

import com.thread.TURBO.model.Profile;

import mvp.BasePresenter;

public interface ProfileMvpPresenter extends BasePresenter<ProfileView> {
    void signOut2(Context context);

    Profile getProfile();

    void applyAccount(Context context, String email, String username, String mobile, boolean isSignIn);

    void signIn(Context context, String email, String username, String mobile);

    void fetchParticipantData(Context context);

    void updateProfile(Context context, String firstName, String lastName, String gender, String genderIdentifier);

    void saveProfile(Context context, Profile profile);

    void withdrawStudy(Context context);

    boolean isStudyWithdrawn();

    void loadStudyStatus();

}
