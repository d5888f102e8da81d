/*
 * Binds the views of ResetPasswordStepLayout's layout into the target's fields: the username and
 * e-mail inputs, two RelativeLayout containers, the new and confirm password inputs, a
 * verification code field of type PinCodeEntryEditText, four PwdTextView labels and a progress
 * view. Each lookup is by id, and it fails with the quoted field name when the view is missing or
 * has another type. Only tvResendCode gets a click listener.
 */
package com.thread.TURBO.login;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PinCodeEntryEditText;
import com.thread.widget.PwdTextView;

public class ResetPasswordStepLayout_ViewBinding implements Unbinder {

	public ResetPasswordStepLayout_ViewBinding(ResetPasswordStepLayout target, View source) {

		target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_forgotpswd, "field 'mTVTitle'", TextView.class);
		target.mTILUserName = Utils.findRequiredViewAsType(source, R.id.textInput_UserName, "field 'mTILUserName'", TextInputLayout.class);
		target.mETUserName = Utils.findRequiredViewAsType(source, R.id.et_UserName, "field 'mETUserName'", EditText.class);
		target.mTILEmail = Utils.findRequiredViewAsType(source, R.id.textInput_email, "field 'mTILEmail'", TextInputLayout.class);
		target.mETEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mETEmail'", EditText.class);
		target.rrGetOTP = Utils.findRequiredViewAsType(source, R.id.rrGetOTP, "field 'rrGetOTP'", RelativeLayout.class);
		// llSetOTP is bound as a RelativeLayout like rrGetOTP, so the layout must declare it with
		// that type or the cast fails.
		target.llSetOTP = Utils.findRequiredViewAsType(source, R.id.llSetOTP, "field 'llSetOTP'", RelativeLayout.class);
		// The progress view is bound as a plain View, with no type check.
		target.mProgressBar = Utils.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
		target.textViewForgotPasswordMessage = Utils.findRequiredViewAsType(source, R.id.textViewForgotPasswordMessage, "field 'textViewForgotPasswordMessage'", TextView.class);
		// tvResendCode is first found as a plain View, so the same reference can be cast into the
		// field and also receive the listener.
		View view = Utils.findRequiredView(source, R.id.tvResendCode, "field 'tvResendCode' and method 'onClick'");
		target.tvResendCode = Utils.castView(view, R.id.tvResendCode, "field 'tvResendCode'", TextView.class);
		// Clicks are debounced and routed to target.onClick, which is the only handler wired in
		// this binding.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});

		target.mTILPassword = Utils.findRequiredViewAsType(source, R.id.textInput_password, "field 'mTILPassword'", TextInputLayout.class);
		target.mETNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'mETNewPassword'", EditText.class);
		target.mTILConfirmPassword = Utils.findRequiredViewAsType(source, R.id.textInput_confirm_password, "field 'mTILConfirmPassword'", TextInputLayout.class);
		target.mETConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'mETConfirmPassword'", EditText.class);
		target.mTILVerificationCode = Utils.findRequiredViewAsType(source, R.id.textInput_verification_code, "field 'mTILVerificationCode'", TextInputLayout.class);
		// The typed lookup requires the view with this id to be a PinCodeEntryEditText.
		target.mETVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mETVerificationCode'", PinCodeEntryEditText.class);
		target.tvMinChar = Utils.findRequiredViewAsType(source, R.id.min_char, "field 'tvMinChar'", PwdTextView.class);
		target.tvOneLetter = Utils.findRequiredViewAsType(source, R.id.min_oneletter, "field 'tvOneLetter'", PwdTextView.class);
		target.tvMinNumber = Utils.findRequiredViewAsType(source, R.id.min_onenumber, "field 'tvMinNumber'", PwdTextView.class);
		target.tvMinSymbol = Utils.findRequiredViewAsType(source, R.id.min_onesymbol, "field 'tvMinSymbol'", PwdTextView.class);
	}

	@Override
	public void unbind() {
	}
}
