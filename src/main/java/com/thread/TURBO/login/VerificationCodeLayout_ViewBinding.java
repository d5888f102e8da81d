/*
 * Fills a VerificationCodeLayout's view fields when constructed and sends taps on the resend-code
 * text to the layout's onClick. Butter Knife's required lookups throw when an id is missing or the
 * view has the wrong type, so only the progress bar may be absent.
 */
package com.thread.TURBO.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PinCodeEntryEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class VerificationCodeLayout_ViewBinding implements Unbinder {
  public VerificationCodeLayout_ViewBinding(VerificationCodeLayout target, View view) {
    // findViewById returns null when the layout has no R.id.progress, leaving mProgressBar null.
    target.mProgressBar = view.findViewById(R.id.progress);
    // One lookup serves both the click binding and the tvResendCode field.
    View resendCodeView = Utils.findRequiredView(view, R.id.tvResendCode, "method 'onClick'");
    target.tvResendCode = Utils.castView(resendCodeView, R.id.tvResendCode, "field 'tvResendCode'", TextView.class);
    // DebouncingOnClickListener drops a repeat tap that arrives before the previous one is
    // handled, then forwards the click to the target.
    resendCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvPhoneVerificationCode = Utils.findRequiredViewAsType(view, R.id.tv_phone_verification_code, "field 'tvPhoneVerificationCode'", TextView.class);
    target.mETTxtPinEntry = Utils.findRequiredViewAsType(view, R.id.txt_pin_entry, "field 'mETTxtPinEntry'", PinCodeEntryEditText.class);
    target.mTILVerificationCode = Utils.findRequiredViewAsType(view, R.id.textInput_phone_code, "field 'mTILVerificationCode'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
  }
}
