/*
 * Fills a VerificationPhoneLayout's flag icon, phone input, label, input layout, progress bar and
 * country-code field when constructed, and sends taps on the country-code field to the layout's
 * onClick. Butter Knife's required lookups throw on a missing or mistyped view, so only the
 * progress bar may be absent.
 */
package com.thread.TURBO.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class VerificationPhoneLayout_ViewBinding implements Unbinder {
  public VerificationPhoneLayout_ViewBinding(VerificationPhoneLayout target, View view) {
    target.flagIconView = Utils.findRequiredViewAsType(view, R.id.flag_icon, "field 'flagIconView'", AppCompatImageView.class);
    target.mETInputVerificarionPhoneNumber = Utils.findRequiredViewAsType(view, R.id.et_input_verification_phone_number, "field 'mETInputVerificarionPhoneNumber'", EditText.class);
    target.tvPhoneVerificationNumber = Utils.findRequiredViewAsType(view, R.id.tv_phone_verification, "field 'tvPhoneVerificationNumber'", TextView.class);
    target.inputLayout = Utils.findRequiredViewAsType(view, R.id.input_layout, "field 'inputLayout'", TextInputLayout.class);
    // Looked up without the required check, so mProgressBar is null when the layout has no
    // R.id.progress.
    target.mProgressBar = view.findViewById(R.id.progress);
    // One lookup serves both the click binding and the countryCodeView field, which is cast to
    // EditText.
    View countryCodeInput = Utils.findRequiredView(view, R.id.et_country_code_input, "method 'onClick'");
    target.countryCodeView = Utils.castView(countryCodeInput, R.id.et_country_code_input, "field 'countryCodeView'", EditText.class);
    // Debounced, so a repeat tap arriving before the previous one is handled is dropped before the
    // click reaches the target.
    countryCodeInput.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
