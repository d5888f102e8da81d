package com.thread.TURBO.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Phone actions of the app. */
public class PhoneUtils {

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void openDialer(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
