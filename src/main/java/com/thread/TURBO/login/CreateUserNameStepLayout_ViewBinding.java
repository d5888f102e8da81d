/*
 * Binds the create-username layout's views to the fields of CreateUserNameStepLayout and wires its
 * two buttons. The constructor looks up each view by id under the given root and assigns it to the
 * matching field, checking its type where a type is given. The resend-code view and the
 * set-username button each get a debounced listener, and both forward the clicked view to the
 * layout's single onClick method. unbind does nothing, so the fields keep their views after
 * unbinding.
 */
package com.thread.TURBO.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PwdTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CreateUserNameStepLayout_ViewBinding implements Unbinder {
    /**
     * Call this only after the layout is inflated into view. Each required lookup throws if the id
     * is missing under view or the view is not of the requested type, and the quoted description
     * names the field in that error.
     */
    public CreateUserNameStepLayout_ViewBinding(CreateUserNameStepLayout createUserNameStepLayout, View view) {
        createUserNameStepLayout.textViewCreateUserNameMessage = Utils.findRequiredViewAsType(view, R.id.textViewCreateUserNameMessage, "field 'textViewCreateUserNameMessage'", TextView.class);
        createUserNameStepLayout.textInputVerificationCode = Utils.findRequiredViewAsType(view, R.id.textInputVerificationCode, "field 'textInputVerificationCode'", TextInputLayout.class);
        createUserNameStepLayout.etVerificationCode = Utils.findRequiredViewAsType(view, R.id.etVerificationCode, "field 'etVerificationCode'", EditText.class);
        // The view is fetched once as a plain View so that the same instance can be cast into the
        // field and also given the click listener.
        View resendCodeView = Utils.findRequiredView(view, R.id.tvCreateUserNameResendCode, "field 'tvCreateUserNameResendCode' and method 'onClick'");
        createUserNameStepLayout.tvCreateUserNameResendCode = Utils.castView(resendCodeView, R.id.tvCreateUserNameResendCode, "field 'tvCreateUserNameResendCode'", TextView.class);
        // ButterKnife's debouncing listener ignores further clicks until the main thread posts
        // again, so a quick double tap produces one onClick.
        resendCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The listener passes the clicked view itself, so the shared onClick can tell this
                // view from the set-username button.
                createUserNameStepLayout.onClick(clicked);
            }
        });
        createUserNameStepLayout.textInputCreateUserName = Utils.findRequiredViewAsType(view, R.id.textInputCreateUserName, "field 'textInputCreateUserName'", TextInputLayout.class);
        createUserNameStepLayout.editTextUserName = Utils.findRequiredViewAsType(view, R.id.editTextUserName, "field 'editTextUserName'", EditText.class);
        createUserNameStepLayout.createUserNameMinChar = Utils.findRequiredViewAsType(view, R.id.createUserNameMinChar, "field 'createUserNameMinChar'", PwdTextView.class);
        createUserNameStepLayout.createUserNameSpecialCharacter = Utils.findRequiredViewAsType(view, R.id.createUserNameSpecialCharacter, "field 'createUserNameSpecialCharacter'", PwdTextView.class);
        createUserNameStepLayout.createUserNameNameUnique = Utils.findRequiredViewAsType(view, R.id.createUserNameNameUnique, "field 'createUserNameNameUnique'", PwdTextView.class);
        createUserNameStepLayout.textInputCreateUserNamePassword = Utils.findRequiredViewAsType(view, R.id.textInputCreateUserNamePassword, "field 'textInputCreateUserNamePassword'", TextInputLayout.class);
        createUserNameStepLayout.etCreateUserNameNewPassword = Utils.findRequiredViewAsType(view, R.id.etCreateUserNameNewPassword, "field 'etCreateUserNameNewPassword'", EditText.class);
        createUserNameStepLayout.pTVMin_char = Utils.findRequiredViewAsType(view, R.id.pTVMin_char, "field 'pTVMin_char'", PwdTextView.class);
        createUserNameStepLayout.tvOneLetter = Utils.findRequiredViewAsType(view, R.id.min_oneletter, "field 'tvOneLetter'", PwdTextView.class);
        createUserNameStepLayout.pTVMin_onenumber = Utils.findRequiredViewAsType(view, R.id.pTVMin_onenumber, "field 'pTVMin_onenumber'", PwdTextView.class);
        createUserNameStepLayout.pTVMin_onesymbol = Utils.findRequiredViewAsType(view, R.id.pTVMin_onesymbol, "field 'pTVMin_onesymbol'", PwdTextView.class);
        createUserNameStepLayout.textInputConfirm_password = Utils.findRequiredViewAsType(view, R.id.textInputConfirm_password, "field 'textInputConfirm_password'", TextInputLayout.class);
        createUserNameStepLayout.etConfirm_password = Utils.findRequiredViewAsType(view, R.id.etConfirm_password, "field 'etConfirm_password'", EditText.class);
        // No cast is requested here, so the field is typed View and any widget class in the layout
        // fits.
        createUserNameStepLayout.progressCreateUserName = Utils.findRequiredView(view, R.id.progressCreateUserName, "field 'progressCreateUserName'");
        View setUserNameView = Utils.findRequiredView(view, R.id.btnSetCreateUserName, "field 'btnSetCreateUserName' and method 'onClick'");
        createUserNameStepLayout.btnSetCreateUserName = Utils.castView(setUserNameView, R.id.btnSetCreateUserName, "field 'btnSetCreateUserName'", Button.class);
        setUserNameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                createUserNameStepLayout.onClick(clicked);
            }
        });
    }

    /**
     * No fields are cleared, so the layout still holds its views after unbind.
     */
    @Override
    public void unbind() {
    }
}
