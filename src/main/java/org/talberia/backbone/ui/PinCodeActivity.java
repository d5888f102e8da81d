package org.talberia.backbone.ui;

import android.content.Intent;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.talberia.backbone.R;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.storage.file.PinCodeConfig;
import org.talberia.backbone.utils.ViewUtils;

/**
 * Base of the screens that show study data. On resume it asks StorageAccess whether the data is
 * locked: if so onDataAuth() asks for the PIN over the screen, and onDataReady() follows once the
 * right PIN is entered (or at once when no PIN is set).
 */
public class PinCodeActivity extends AppCompatActivity {
    /** Language culture of the PIN screen. */
    public static String module_language;
    /** Survey questions are shown read-only. */
    public static boolean isDisableQuestion;

    /** The app's screen for a forgotten passcode (the password reset). */
    public static final String FORGOT_PASSCODE_SCREEN = "com.thread.TURBO.login.PasscodeAttemptFinish";

    private View pinCodeView;

    @Override
    protected void onResume() {
        super.onResume();
        if (pinCodeView != null) {
            return;
        }
        StorageAccess storageAccess = StorageAccess.getInstance();
        boolean authenticationNeeded;
        try {
            authenticationNeeded = storageAccess.isAuthenticationNeeded(this);
        } catch (RuntimeException e) {
            onDataFailed();
            return;
        }
        if (authenticationNeeded) {
            onDataAuth();
        } else {
            storageAccess.onScreenResumed();
            onDataReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StorageAccess.getInstance().onScreenPaused();
    }

    /** The data is locked: asks for the PIN, or unlocks at once when none is set. */
    public void onDataAuth() {
        if (!StorageAccess.getInstance().hasPinCode(this)) {
            StorageAccess.getInstance().unlock(this);
            onDataReady();
        } else if (pinCodeView == null) {
            showPinCodeView();
        }
    }

    /** The data is unlocked. */
    public void onDataReady() {
    }

    /** The data could not be opened. */
    public void onDataFailed() {
    }

    /** True while the PIN screen covers this screen. */
    protected boolean isPinCodeShown() {
        return pinCodeView != null;
    }

    @Override
    public void onBackPressed() {
        if (pinCodeView != null) {
            // Back never uncovers the data: the locked screen is left.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void showPinCodeView() {
        PinCodeConfig config = StorageAccess.getInstance().getPinCodeConfig();
        pinCodeView = LayoutInflater.from(this).inflate(R.layout.rsb_step_layout_pincode, null);
        pinCodeView.setClickable(true);
        final EditText editText = pinCodeView.findViewById(R.id.pincode);
        final TextView summary = pinCodeView.findViewById(R.id.text);
        PinCodeConfig.Type pinType = config.getPinType();
        editText.setInputType(pinType.getInputType() | pinType.getVisibleVariationType(false));
        InputFilter[] filters = ViewUtils.addFilter(editText.getFilters(), new InputFilter.LengthFilter(config.getPinLength()));
        editText.setFilters(ViewUtils.addFilter(filters, pinType.getInputFilter()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == config.getPinLength()) {
                    checkPinCode(s.toString(), editText, summary);
                }
            }
        });
        pinCodeView.findViewById(R.id.rsb_forgot_passcode_button).setOnClickListener(v -> onForgotPasscode());
        addContentView(pinCodeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.requestFocus();
    }

    /**
     * The participant forgot the passcode: the app's password reset screen is opened (after the
     * reset the participant signs in again and sets a new passcode).
     */
    protected void onForgotPasscode() {
        startActivity(new Intent().setClassName(this, FORGOT_PASSCODE_SCREEN));
    }

    private void checkPinCode(String pin, EditText editText, TextView summary) {
        if (StorageAccess.getInstance().authenticate(this, pin)) {
            ((ViewGroup) pinCodeView.getParent()).removeView(pinCodeView);
            pinCodeView = null;
            onDataReady();
        } else {
            editText.setText("");
            summary.setText(R.string.rsb_pincode_enter_error);
        }
    }
}
