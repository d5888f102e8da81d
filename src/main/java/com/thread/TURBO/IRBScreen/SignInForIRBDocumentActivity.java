/*
 * Checks the entered fields and the network, then signs the admin in on an io thread and handles
 * the reply on the main thread. On success the id token is stored under awsIdTokenIrb and the
 * screen finishes with RESULT_OK; any error shows the wrong-credentials message.
 */
package com.thread.TURBO.IRBScreen;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import prefs.PreferenceStore;

/**
 * The study team's (IRB) sign-in, opened from the country and language screen: the admin's
 * username and password; the IRB token is kept for the document calls and the screen closes.
 */
public class SignInForIRBDocumentActivity extends AppCompatActivity {

    private EditText username;
    private EditText password;
    private TextView error;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_irb);
        username = findViewById(R.id.et_irb_username);
        password = findViewById(R.id.et_irb_password);
        error = findViewById(R.id.tv_irb_error);
        progress = findViewById(R.id.progress);
        findViewById(R.id.btn_irb_sign_in).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // The username is trimmed but the password is taken as typed, so its spaces count.
        String user = username.getText().toString().trim();
        String secret = password.getText().toString();
        if (user.isEmpty() || secret.isEmpty()) {
            error.setText(R.string.label_enter_username_and_password);
            return;
        }
        // Checked before the request, so an offline device gets the no-internet message rather
        // than wrong credentials.
        if (!Util.isNetworkAvailable(this)) {
            error.setText(R.string.no_internet);
            return;
        }
        // Clears a message left by an earlier attempt.
        error.setText(null);
        progress.setVisibility(View.VISIBLE);
        // Language and country ids come from preferences and are empty strings when none was
        // chosen.
        MainApp.dataProvider.adminSignIn(user, secret, PreferenceStore.getPreferences(true).getString("languageId", ""),
                        PreferenceStore.getPreferences(true).getString("countryId", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSignedIn, throwable -> {
                    // Every failure, whether network or server, is shown as wrong credentials.
                    progress.setVisibility(View.GONE);
                    error.setText(R.string.wrong_credentials);
                });
    }

    private void onSignedIn(SessionInfoForIRB session) {
        progress.setVisibility(View.GONE);
        // apply writes to disk in the background, but SharedPreferences updates its in-memory
        // value at once, so the opener can read the token as soon as this screen finishes.
        PreferenceStore.getPreferences(true).edit().putString("awsIdTokenIrb", session.getIdToken()).apply();
        setResult(RESULT_OK);
        finish();
    }
}
