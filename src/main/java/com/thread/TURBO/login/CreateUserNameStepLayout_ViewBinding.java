package com.thread.TURBO.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PwdTextView;

import viewbinding.ViewClickListener;
import viewbinding.ViewFinder;

/**
 * Binds each view of the create-username layout to its field on the step layout, and wires the
 * resend and submit clicks.
 */
public class CreateUserNameStepLayout_ViewBinding implements Unbinder {
    public CreateUserNameStepLayout_ViewBinding(CreateUserNameStepLayout createUserNameStepLayout, View view) {
        createUserNameStepLayout.textViewCreateUserNameMessage = ViewFinder.findRequiredViewAsType(view, R.id.textViewCreateUserNameMessage, "field 'textViewCreateUserNameMessage'", TextView.class);
        createUserNameStepLayout.textInputVerificationCode = ViewFinder.findRequiredViewAsType(view, R.id.textInputVerificationCode, "field 'textInputVerificationCode'", TextInputLayout.class);
        createUserNameStepLayout.etVerificationCode = ViewFinder.findRequiredViewAsType(view, R.id.etVerificationCode, "field 'etVerificationCode'", EditText.class);
        // One lookup serves both the field cast and the click listener, so both refer to the same
        // view.
        View resendCodeView = ViewFinder.findRequiredView(view, R.id.tvCreateUserNameResendCode, "field 'tvCreateUserNameResendCode' and method 'onClick'");
        createUserNameStepLayout.tvCreateUserNameResendCode = ViewFinder.castView(resendCodeView, R.id.tvCreateUserNameResendCode, "field 'tvCreateUserNameResendCode'", TextView.class);
        // Both listeners forward to the same onClick, so that method must tell the resend view
        // from the submit button by the clicked view.
        resendCodeView.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View clicked) {
                createUserNameStepLayout.onClick(clicked);
            }
        });
        createUserNameStepLayout.textInputCreateUserName = ViewFinder.findRequiredViewAsType(view, R.id.textInputCreateUserName, "field 'textInputCreateUserName'", TextInputLayout.class);
        createUserNameStepLayout.editTextUserName = ViewFinder.findRequiredViewAsType(view, R.id.editTextUserName, "field 'editTextUserName'", EditText.class);
        createUserNameStepLayout.createUserNameMinChar = ViewFinder.findRequiredViewAsType(view, R.id.createUserNameMinChar, "field 'createUserNameMinChar'", PwdTextView.class);
        createUserNameStepLayout.createUserNameSpecialCharacter = ViewFinder.findRequiredViewAsType(view, R.id.createUserNameSpecialCharacter, "field 'createUserNameSpecialCharacter'", PwdTextView.class);
        createUserNameStepLayout.createUserNameNameUnique = ViewFinder.findRequiredViewAsType(view, R.id.createUserNameNameUnique, "field 'createUserNameNameUnique'", PwdTextView.class);
        createUserNameStepLayout.textInputCreateUserNamePassword = ViewFinder.findRequiredViewAsType(view, R.id.textInputCreateUserNamePassword, "field 'textInputCreateUserNamePassword'", TextInputLayout.class);
        createUserNameStepLayout.etCreateUserNameNewPassword = ViewFinder.findRequiredViewAsType(view, R.id.etCreateUserNameNewPassword, "field 'etCreateUserNameNewPassword'", EditText.class);
        createUserNameStepLayout.pTVMin_char = ViewFinder.findRequiredViewAsType(view, R.id.pTVMin_char, "field 'pTVMin_char'", PwdTextView.class);
        // The field name differs from its layout id min_oneletter; renaming either side means
        // updating this line.
        createUserNameStepLayout.tvOneLetter = ViewFinder.findRequiredViewAsType(view, R.id.min_oneletter, "field 'tvOneLetter'", PwdTextView.class);
        createUserNameStepLayout.pTVMin_onenumber = ViewFinder.findRequiredViewAsType(view, R.id.pTVMin_onenumber, "field 'pTVMin_onenumber'", PwdTextView.class);
        createUserNameStepLayout.pTVMin_onesymbol = ViewFinder.findRequiredViewAsType(view, R.id.pTVMin_onesymbol, "field 'pTVMin_onesymbol'", PwdTextView.class);
        createUserNameStepLayout.textInputConfirm_password = ViewFinder.findRequiredViewAsType(view, R.id.textInputConfirm_password, "field 'textInputConfirm_password'", TextInputLayout.class);
        createUserNameStepLayout.etConfirm_password = ViewFinder.findRequiredViewAsType(view, R.id.etConfirm_password, "field 'etConfirm_password'", EditText.class);
        // Bound as a plain View with no cast, so any view type with this id is accepted.
        createUserNameStepLayout.progressCreateUserName = ViewFinder.findRequiredView(view, R.id.progressCreateUserName, "field 'progressCreateUserName'");
        View setUserNameView = ViewFinder.findRequiredView(view, R.id.btnSetCreateUserName, "field 'btnSetCreateUserName' and method 'onClick'");
        createUserNameStepLayout.btnSetCreateUserName = ViewFinder.castView(setUserNameView, R.id.btnSetCreateUserName, "field 'btnSetCreateUserName'", Button.class);
        // Same shared onClick as the resend view.
        setUserNameView.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View clicked) {
                createUserNameStepLayout.onClick(clicked);
            }
        });
    }
}
