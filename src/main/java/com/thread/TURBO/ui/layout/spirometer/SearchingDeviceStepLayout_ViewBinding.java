/*
 * Binds the single sync image of SearchingDeviceStepLayout from source by id, throwing when it is
 * missing; unbind clears nothing.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class SearchingDeviceStepLayout_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }
  public SearchingDeviceStepLayout_ViewBinding(SearchingDeviceStepLayout target, View source) {
    target.mIvSync = Utils.findRequiredViewAsType(source, R.id.iv_syncing, "field 'mIvSync'", ImageView.class);
  }}
