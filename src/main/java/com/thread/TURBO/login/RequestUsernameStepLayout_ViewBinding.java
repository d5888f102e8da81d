/*
 * Connects RequestUsernameStepLayout to its inflated views. Each required view is found in source
 * by id, cast to its field's type and stored in the target, and the quoted field name is reported
 * when it is missing. The phone-retrieval text and the e-mail button both send clicks to
 * target.onClick.
 */
package com.thread.TURBO.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

public class RequestUsernameStepLayout_ViewBinding implements Unbinder {

	public RequestUsernameStepLayout_ViewBinding(RequestUsernameStepLayout target, View source) {

		target.tilEmailForUserName = Utils.findRequiredViewAsType(source, R.id.tilEmailForUserName, "field 'tilEmailForUserName'", TextInputLayout.class);
		View view = Utils.findRequiredView(source, R.id.tv_retrieve_username_with_verification_phone, "field 'tvRetrieveUsernameWithVerificationPhone' and method 'onClick'");
		target.tvRetrieveUsernameWithVerificationPhone = Utils.castView(view, R.id.tv_retrieve_username_with_verification_phone, "field 'tvRetrieveUsernameWithVerificationPhone'", TextView.class);
		// Clicks that come in quick succession are ignored, so a double tap calls onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});

		target.mETEmail = Utils.findRequiredViewAsType(source, R.id.et_emailForUserName, "field 'mETEmail'", EditText.class);

		View view2 = Utils.findRequiredView(source, R.id.bt_retrieve_username_button, "field 'mBTReset' and method 'onClick'");
		target.mBTReset = Utils.castView(view2, R.id.bt_retrieve_username_button, "field 'mBTReset'", Button.class);
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});

		// mProgressBar is a plain View, so no cast is needed.
		target.mProgressBar = Utils.findRequiredView(source, R.id.progressForUserName, "field 'mProgressBar'");
	}

	@Override
	public void unbind() {
	}
}
