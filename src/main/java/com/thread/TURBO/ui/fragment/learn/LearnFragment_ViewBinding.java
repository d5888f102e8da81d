/*
 * Finds the empty-state label and the section list in the inflated layout and stores them on the
 * fragment. It fails if either id is missing or has the wrong type. unbind does nothing, so both
 * fields keep their views.
 */
package com.thread.TURBO.ui.fragment.learn;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

public class LearnFragment_ViewBinding implements Unbinder {
  public LearnFragment_ViewBinding(LearnFragment target, View source) {
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mEmptyTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
