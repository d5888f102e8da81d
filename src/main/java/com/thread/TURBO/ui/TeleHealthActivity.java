package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.thread.TURBO.utils.PhoneUtils;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.TelehealthActivityCallback;

/** Runs a TeleHealthTask: booking, rescheduling, the contact screen or the visit location. */
public class TeleHealthActivity extends ViewTaskActivity implements TelehealthActivityCallback {

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, TeleHealthActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    public void openDialer(String number) {
        PhoneUtils.openDialer(this, number);
    }

    /** Shows the address in a maps app. */
    public void openAddress(String address) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }
}
