/*
 * Connects the views of the contact layout to UnscheduledCallStepLayout. It looks up the three
 * buttons and the video row in source and stores them in the target's fields. It also sends clicks
 * on each button to target.onClick. Each required lookup throws if its id is absent, with the
 * description string naming the field in the message. unbind does nothing, so the fields and
 * listeners stay set.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UnscheduledCallStepLayout_ViewBinding implements Unbinder {
  public UnscheduledCallStepLayout_ViewBinding(final UnscheduledCallStepLayout target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.call_bt, "field 'mCallBt' and method 'onClick'");
    target.mCallBt = Utils.castView(view, R.id.call_bt, "field 'mCallBt'", Button.class);
    // The debouncing listener drops a click arriving right after another, so a rapid double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_physician_bt, "field 'mCallPhysicianBt' and method 'onClick'");
    target.mCallPhysicianBt = Utils.castView(view, R.id.call_physician_bt, "field 'mCallPhysicianBt'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_video_bt, "field 'mVideoBt' and method 'onClick'");
    target.mVideoBt = Utils.castView(view, R.id.call_video_bt, "field 'mVideoBt'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_call_view, "field 'videoView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
