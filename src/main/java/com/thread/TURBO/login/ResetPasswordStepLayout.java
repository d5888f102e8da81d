/*
 * Step layout that collects a username and e-mail and hands the reset to a
 * ForgotPasswordPresenterImpl, acting as that presenter's view. A click checks both fields through
 * the presenter and, if both pass, calls presenter.signIn. When a study is picked from the list,
 * onStudySelected stores it in StudyManager and calls forgotPassword2 with the same inputs. The
 * presenter's navigation callbacks become ACTION_NEXT or ACTION_PREV on the step callbacks.
 */
package com.thread.TURBO.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applanga.android.Applanga;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.ui.fragment.signin.StudyListFragment;
import com.thread.widget.PinCodeEntryEditText;
import com.thread.widget.PwdTextView;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import butterknife.ButterKnife;
import callbacks.StatusCallback;
import study.StudyManager;

/**
 * The reset-password step: the username and e-mail of the account; the password is reset in the
 * account's study (picked from a list when the account has several) and the participant is sent
 * on to the study.
 */
public class ResetPasswordStepLayout extends RelativeLayout implements StepLayout, ForgotPasswordView,
        StudyListFragment.OnStudySelectedListener {

    TextView mTVTitle;
    TextInputLayout mTILUserName;
    EditText mETUserName;
    TextInputLayout mTILEmail;
    EditText mETEmail;
    RelativeLayout rrGetOTP;
    RelativeLayout llSetOTP;
    View mProgressBar;
    TextView textViewForgotPasswordMessage;
    TextView tvResendCode;
    TextInputLayout mTILPassword;
    EditText mETNewPassword;
    TextInputLayout mTILConfirmPassword;
    EditText mETConfirmPassword;
    TextInputLayout mTILVerificationCode;
    PinCodeEntryEditText mETVerificationCode;
    PwdTextView tvMinChar;
    PwdTextView tvOneLetter;
    PwdTextView tvMinNumber;
    PwdTextView tvMinSymbol;

    private StepCallbacks callbacks;
    private Step step;
    private ForgotPasswordPresenter presenter;

    public ResetPasswordStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_reset_password, this, true);
        ButterKnife.bind(this);
        // Made visible here, so the username field always shows in this step.
        mTILUserName.setVisibility(VISIBLE);
        // The reset button is enabled and wired in code, and its clicks go to onClick.
        View reset = findViewById(R.id.bt_reset);
        reset.setEnabled(true);
        reset.setOnClickListener(v -> onClick(v));
        // A new presenter is built on each initialize and attached to this view, so its callbacks
        // reach the methods below.
        presenter = new ForgotPasswordPresenterImpl(getContext());
        presenter.attachView(this);
    }

    void onClick(View view) {
        String username = mETUserName.getText().toString().trim();
        String email = mETEmail.getText().toString().trim();
        // Both errors are set before the check, so both fields show their problems together.
        mTILUserName.setError(presenter.isNotEmpty(username) ? null : getContext().getString(R.string.label_enter_username));
        mTILEmail.setError(presenter.isValidEmail(email) ? null : getContext().getString(R.string.label_please_enter_valid_email_address));
        if (mTILUserName.getError() == null && mTILEmail.getError() == null) {
            // Submitted only when both fields pass the presenter's checks.
            presenter.signIn(username, email);
        }
    }

    @Override
    public void onStudySelected(StudyListBody.Study study) {
        // The chosen study id goes into the StudyManager singleton before the reset is called
        // again, with the fields' current trimmed text and true.
        StudyManager.getInstance().setStudyId(study.getStudyId());
        presenter.forgotPassword2(mETUserName.getText().toString().trim(), mETEmail.getText().toString().trim(), true);
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void showError(String error) {
        showMessage(error);
    }

    @Override
    public void showMessage(String msg) {
        Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), msg),
                Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dialog.dismiss()).create().show();
    }

    @Override
    public String getCurrentUserEmail() {
        // Read live from the field, so it reflects any edit made after submission.
        return mETEmail.getText().toString().trim();
    }

    @Override
    public void navigateToStudy() {
        // Advances to the next step with no result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void navigateHome() {
        // Goes back to the previous step with no result.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
    }

    @Override
    public void showNotificationDialog(StatusCallback notificationListener) {
        // No dialog is shown; the listener is answered at once with true and no data.
        notificationListener.onResult(true, null);
    }

    @Override
    public void showWarning(String s) {
        // Warnings use the same OK dialog as errors and messages.
        showMessage(s);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back always leads to the previous step and is reported as consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        // Must be set before navigation or a back press, since both call it.
        this.callbacks = callbacks;
    }
}
