/*
 * Binds the feedback fragment's summary text, question container and send button by id, and clears
 * them on unbind; a repeated unbind does nothing.
 */
package com.thread.TURBO.ui.fragment.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  @Override
  @CallSuper
  public void unbind() {
    FeedbackFragment target = this.target;
    if (target == null) return;
    this.target = null;

    target.summary = null;
    target.mainContainer = null;
    target.sendBtn = null;
  }

  public FeedbackFragment_ViewBinding(FeedbackFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or belongs to another view class, so the fragment
    // can rely on all three fields being set.
    target.summary = Utils.findRequiredViewAsType(source, R.id.tv_feedback_summary, "field 'summary'", TextView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mainContainer'", LinearLayout.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.bt_send, "field 'sendBtn'", Button.class);
  }
}
