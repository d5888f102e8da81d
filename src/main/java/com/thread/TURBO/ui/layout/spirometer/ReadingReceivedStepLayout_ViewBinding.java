/*
 * Assigns the button and the three text views of ReadingReceivedStepLayout by id from source.
 * Utils.findRequiredViewAsType throws when a view is missing or has another type, and unbind does
 * nothing, so the references stay after unbinding.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class ReadingReceivedStepLayout_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }
  public ReadingReceivedStepLayout_ViewBinding(ReadingReceivedStepLayout target, View source) {
    target.mBtNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mBtNext'", Button.class);
    target.mTvSmart = Utils.findRequiredViewAsType(source, R.id.tv_smart, "field 'mTvSmart'", TextView.class);
    target.mTvConnected = Utils.findRequiredViewAsType(source, R.id.tv_connected, "field 'mTvConnected'", TextView.class);
    target.mTvUnable = Utils.findRequiredViewAsType(source, R.id.unable_tv, "field 'mTvUnable'", TextView.class);
  }}
