package com.thread.TURBO.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.thread.TURBO.R;

/**
 * Asks for the participant's own gender identity in free text; OK writes it into the gender
 * field it was opened for (an empty answer leaves the field as it was).
 */
public class GenderPreferenceDialog {

    private final Activity activity;
    private final EditText target;

    public GenderPreferenceDialog(Activity activity, EditText target) {
        this.activity = activity;
        this.target = target;
    }

    public void show() {
        EditText input = new EditText(activity);
        input.setHint(R.string.gender_preference_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_gender)
                .setView(input)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        target.setText(text);
                    }
                })
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }
}
