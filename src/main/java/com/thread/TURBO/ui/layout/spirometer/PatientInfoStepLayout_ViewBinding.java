/*
 * Binds the views of PatientInfoStepLayout for ButterKnife: the constructor looks up each id in
 * source and assigns the view to the matching field of target. Utils.findRequiredViewAsType throws
 * when a view is missing or has another type. unbind is empty, so the fields keep their references
 * after unbinding.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class PatientInfoStepLayout_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }
  public PatientInfoStepLayout_ViewBinding(PatientInfoStepLayout target, View source) {
    // The quoted text only names the field in the error raised when the lookup fails.
    target.mBtNext = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'mBtNext'", Button.class);
    target.mEtDob = Utils.findRequiredViewAsType(source, R.id.dob_et, "field 'mEtDob'", EditText.class);
    target.mEtGender = Utils.findRequiredViewAsType(source, R.id.gender_et, "field 'mEtGender'", EditText.class);
    target.mEtHeight = Utils.findRequiredViewAsType(source, R.id.height_et, "field 'mEtHeight'", EditText.class);
    target.mEtWeight = Utils.findRequiredViewAsType(source, R.id.weight_et, "field 'mEtWeight'", EditText.class);
    target.mEtEthnicity = Utils.findRequiredViewAsType(source, R.id.ethnicity_et, "field 'mEtEthnicity'", EditText.class);
    target.mTLHeight = Utils.findRequiredViewAsType(source, R.id.height_Tl, "field 'mTLHeight'", TextInputLayout.class);
    target.mTLWeight = Utils.findRequiredViewAsType(source, R.id.weight_Tl, "field 'mTLWeight'", TextInputLayout.class);
  }}
