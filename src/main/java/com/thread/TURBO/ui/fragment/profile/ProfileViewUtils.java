/*
 * Final utility class whose one static method, bindView, takes a ProfileView.
 */
package com.thread.TURBO.ui.fragment.profile;

public final class ProfileViewUtils {
    public static void bindView(ProfileView view) {
    }
}
