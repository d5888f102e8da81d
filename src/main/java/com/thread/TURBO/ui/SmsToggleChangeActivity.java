/*
 * Shows a switch for the participant's SMS opt-in. The current value is fetched for the stored
 * profile when the screen opens, and each flip sends the new value to the server. A failed write
 * shows a toast and flips the switch back. Every request is held in one CompositeDisposable that
 * is disposed with the screen.
 */
package com.thread.TURBO.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.Profile;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.utils.ObservableUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The participant's SMS notification setting: read from the study server when the screen opens,
 * written back when the switch is flipped.
 */
public class SmsToggleChangeActivity extends AppCompatActivity {

    /**
     * Holds the fetch and every update request so onDestroy can drop any still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SwitchCompat smsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_toggle);
        setTitle(R.string.label_sms_notifications);
        smsSwitch = findViewById(R.id.sw_sms_opt_in);
        // The switch stays disabled until the server's value arrives, and stays disabled for good
        // if that fetch fails.
        smsSwitch.setEnabled(false);
        Profile profile = MainApp.profileRepository.getProfile();
        disposables.add(MainApp.dataProvider.fetchOptInSms(profile)
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onLoaded, error -> show(getString(R.string.label_server_problem))));
    }

    private void onLoaded(OptInSMSModel model) {
        // The listener is attached only after setChecked, so showing the server's value does not
        // send it straight back as an update.
        smsSwitch.setChecked(model.optInSMS);
        smsSwitch.setEnabled(true);
        smsSwitch.setOnCheckedChangeListener((button, checked) -> update(checked));
    }

    private void update(boolean optIn) {
        disposables.add(MainApp.dataProvider.updateMessagingPreference(optIn, MainApp.profileRepository.getProfile())
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onUpdated, error -> {
                    show(getString(R.string.label_server_problem));
                    // The listener is detached while the switch is flipped back, so the revert
                    // does not start another update, then reattached. For example, a failed opt-in
                    // of true leaves the switch off.
                    smsSwitch.setOnCheckedChangeListener(null);
                    smsSwitch.setChecked(!optIn);
                    smsSwitch.setOnCheckedChangeListener((button, checked) -> update(checked));
                }));
    }

    private void onUpdated(DataResponse response) {
        show(response.getMessage());
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Disposing here keeps late server answers from touching the switch or showing toasts
        // after the screen is gone.
        disposables.dispose();
        super.onDestroy();
    }
}
