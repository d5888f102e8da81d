/*
 * Collects the current password, the new one and its confirmation, and checks locally that the
 * first two are filled and that the confirmation matches. It then sends the current and new
 * passwords to the data provider. The server's message is toasted whatever the outcome, and the
 * screen finishes only when the response reports success. Requests are kept in a
 * CompositeDisposable and disposed in onDestroy, so no callback arrives once the screen is gone.
 */
package com.thread.TURBO.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.utils.ObservableUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Changes the participant's password: the current one and the new one twice; the study server
 * checks the current one. The screen closes once the change is accepted.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.label_change_password);
        oldPassword = findViewById(R.id.et_old_password);
        newPassword = findViewById(R.id.et_new_password);
        confirmPassword = findViewById(R.id.et_confirm_password);
        // Each tap starts its own request; earlier requests stay in the same disposable set.
        findViewById(R.id.bt_change_password).setOnClickListener(v -> submit());
    }

    private void submit() {
        String current = oldPassword.getText().toString();
        String updated = newPassword.getText().toString();
        // Only one error is shown at a time. With both fields empty, the error goes on the
        // current-password field only.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(updated)) {
            (TextUtils.isEmpty(current) ? oldPassword : newPassword).setError(getString(R.string.error_mandatory_field));
            return;
        }
        // Reached only with both fields filled. An empty confirmation against a non-empty new
        // password counts as a mismatch.
        if (!updated.equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(getString(R.string.error_password_mismatch));
            return;
        }
        // Any failure of the call itself shows the generic server-problem text rather than a
        // server message.
        disposables.add(MainApp.dataProvider.changePassword(current, updated)
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onChanged, error -> show(getString(R.string.label_server_problem))));
    }

    /**
     * A rejected change keeps the screen open with the typed values, so the user can correct them
     * and resubmit.
     */
    private void onChanged(DataResponse response) {
        show(response.getMessage());
        if (response.isSuccess()) {
            finish();
        }
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so pending results are dropped before the views go
        // away.
        disposables.dispose();
        super.onDestroy();
    }
}
