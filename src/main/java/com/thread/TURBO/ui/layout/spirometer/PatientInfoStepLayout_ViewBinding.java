package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import binding.BindingUtils;

public class PatientInfoStepLayout_ViewBinding implements Unbinder {
  public PatientInfoStepLayout_ViewBinding(PatientInfoStepLayout target, View source) {
    target.mBtNext = BindingUtils.findRequiredViewAsType(source, R.id.next_btn, "field 'mBtNext'", Button.class);
    target.mEtDob = BindingUtils.findRequiredViewAsType(source, R.id.dob_et, "field 'mEtDob'", EditText.class);
    target.mEtGender = BindingUtils.findRequiredViewAsType(source, R.id.gender_et, "field 'mEtGender'", EditText.class);
    target.mEtHeight = BindingUtils.findRequiredViewAsType(source, R.id.height_et, "field 'mEtHeight'", EditText.class);
    target.mEtWeight = BindingUtils.findRequiredViewAsType(source, R.id.weight_et, "field 'mEtWeight'", EditText.class);
    target.mEtEthnicity = BindingUtils.findRequiredViewAsType(source, R.id.ethnicity_et, "field 'mEtEthnicity'", EditText.class);
    target.mTLHeight = BindingUtils.findRequiredViewAsType(source, R.id.height_Tl, "field 'mTLHeight'", TextInputLayout.class);
    target.mTLWeight = BindingUtils.findRequiredViewAsType(source, R.id.weight_Tl, "field 'mTLWeight'", TextInputLayout.class);
  }}
