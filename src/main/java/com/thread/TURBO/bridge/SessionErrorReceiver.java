package com.thread.TURBO.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.thread.TURBO.MainApp;

import org.greenrobot.eventbus.EventBus;

import events.SessionExpiredEvent;

import app.logging.AppLogger;
import app.logging.LogTags;

/**
 * Acts on the errors ParticipantDataProvider.handleErrorResponse sends: a timed-out session while
 * the main screen is up is handed to it (it asks to sign in again); otherwise a timed-out session or
 * a withdrawn participant ends the session here and restarts the app; a required upgrade opens the
 * app's store page.
 */
public class SessionErrorReceiver extends BroadcastReceiver {

    static final String UPGRADE = "ERROR_APP_UPGRADE_REQUIRED";
    static final String WITHDRAWN = "ERROR_WITHDRAWN_PARTICIPANT";
    static final String TIMEOUT = "ERROR_SESSION_TIMEOUT";

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(UPGRADE);
        filter.addAction(WITHDRAWN);
        filter.addAction(TIMEOUT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new SessionErrorReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info(LogTags.API, "Server error: " + intent.getAction());
        if (UPGRADE.equals(intent.getAction())) {
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (store.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(store);
            }
            return;
        }
        if (TIMEOUT.equals(intent.getAction()) && EventBus.getDefault().hasSubscriberForEvent(SessionExpiredEvent.class)) {
            // The signed-in main screen is up: it asks the participant to sign in again.
            EventBus.getDefault().post(new SessionExpiredEvent());
            return;
        }
        String message = intent.getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        MainApp.dataProvider.wipeAppData(context);
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (start != null) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(start);
        }
    }
}
