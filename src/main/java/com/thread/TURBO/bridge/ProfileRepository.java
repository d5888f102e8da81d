package com.thread.TURBO.bridge;

import com.thread.TURBO.model.Profile;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** The signed-in participant's profile as last read from or sent to the server, kept under PROFILE. */
public class ProfileRepository {

    public Profile getProfile() {
        return (Profile) PreferenceStore.get(PreferenceKeys.PROFILE);
    }

    public void saveProfile(Profile profile) {
        PreferenceStore.put(PreferenceKeys.PROFILE, profile);
    }
}
