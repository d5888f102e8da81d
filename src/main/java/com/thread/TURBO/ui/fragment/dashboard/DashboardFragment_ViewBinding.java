/*
 * Binds the dashboard fragment's view fields to views found by id under a given root view, and
 * clears them again on unbind. The constructor does all lookups at once, so one missing id or
 * mismatched view class stops the whole binding. unbind is the only path that releases these
 * references, and the fragment must not read the fields afterwards.
 */
package com.thread.TURBO.ui.fragment.dashboard;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * unbind() clears every field assigned below on the target.
 */
public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; the first unbind sets it to null so later calls do
   * nothing.
   */
  private DashboardFragment target;

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied and the field nulled before clearing, so a second unbind call hits
    // the early return instead of clearing the fragment again.
    DashboardFragment target = this.target;
    if (target == null) return;
    this.target = null;

    // The fields cleared here are the same set the constructor binds; a field added there must be
    // added here too, or the fragment keeps holding that view after unbind.
    target.cvActStatus = null;
    target.cvMileStoneShow = null;
    target.frameMilestone = null;
    target.cvMileStoneData = null;
    target.btnActStatus = null;
    target.tvNoRemainingAct = null;
    target.progressOverall = null;
    target.progressTodaysActivity = null;
    target.textProgress = null;
    target.textCompletepercent = null;
    target.textValueRemaining = null;
    target.textCompletedDays = null;
    target.textValuedays = null;
    target.textValueCompleteddays = null;
    target.textValueCompleted = null;
    target.textCompletedMonth = null;
    target.textDays = null;
    target.textMonth = null;
    target.textOverallProgress = null;
    target.textTodaysActivity = null;
    target.ivThumbUp = null;
    target.llOverComplete = null;
    target.llOverRemaining = null;
    target.llActivityStatus = null;
    target.llMilestoneContainer = null;
    target.tvActPercentageComplete = null;
    target.tvCurrentStatus = null;
    target.tvViewAll = null;
    target.tvCollapse = null;
  }

  /**
   * Looks up each view under source and assigns it straight onto the fragment's package-visible
   * fields; each string argument names the field, so a failed lookup reports which one broke.
   */
  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;
    // findRequiredViewAsType throws rather than returning null when the id is absent or the view
    // is not the requested class, so every field here is non-null once construction finishes.
    target.cvActStatus = Utils.findRequiredViewAsType(source, R.id.cvActStatus, "field 'cvActStatus'", CardView.class);
    target.cvMileStoneShow = Utils.findRequiredViewAsType(source, R.id.cvMileStoneShow, "field 'cvMileStoneShow'", CardView.class);
    target.frameMilestone = Utils.findRequiredViewAsType(source, R.id.frameMilestone, "field 'frameMilestone'", FrameLayout.class);
    target.cvMileStoneData = Utils.findRequiredViewAsType(source, R.id.cvMileStoneData, "field 'cvMileStoneData'", CardView.class);
    target.btnActStatus = Utils.findRequiredViewAsType(source, R.id.btnActStatus, "field 'btnActStatus'", Button.class);
    target.tvNoRemainingAct = Utils.findRequiredViewAsType(source, R.id.tvNoRemainingAct, "field 'tvNoRemainingAct'", TextView.class);
    target.progressOverall = Utils.findRequiredViewAsType(source, R.id.progressOverall, "field 'progressOverall'", ProgressBar.class);
    // Field and id names differ here: progressTodaysActivity is bound to the circularProgressbar
    // id, so renaming either side means changing this line.
    target.progressTodaysActivity = Utils.findRequiredViewAsType(source, R.id.circularProgressbar, "field 'progressTodaysActivity'", ProgressBar.class);
    target.textProgress = Utils.findRequiredViewAsType(source, R.id.textProgress, "field 'textProgress'", TextView.class);
    // textCompletepercent reads the tvActPercentage id, not an id of its own name.
    target.textCompletepercent = Utils.findRequiredViewAsType(source, R.id.tvActPercentage, "field 'textCompletepercent'", TextView.class);
    target.textValueRemaining = Utils.findRequiredViewAsType(source, R.id.textValueRemaining, "field 'textValueRemaining'", TextView.class);
    target.textCompletedDays = Utils.findRequiredViewAsType(source, R.id.textCompletedDays, "field 'textCompletedDays'", TextView.class);
    target.textValuedays = Utils.findRequiredViewAsType(source, R.id.textValuedays, "field 'textValuedays'", TextView.class);
    target.textValueCompleteddays = Utils.findRequiredViewAsType(source, R.id.textValueCompleteddays, "field 'textValueCompleteddays'", TextView.class);
    target.textValueCompleted = Utils.findRequiredViewAsType(source, R.id.textValueCompleted, "field 'textValueCompleted'", TextView.class);
    target.textCompletedMonth = Utils.findRequiredViewAsType(source, R.id.textCompletedMonth, "field 'textCompletedMonth'", TextView.class);
    target.textDays = Utils.findRequiredViewAsType(source, R.id.textDays, "field 'textDays'", TextView.class);
    target.textMonth = Utils.findRequiredViewAsType(source, R.id.textMonth, "field 'textMonth'", TextView.class);
    target.textOverallProgress = Utils.findRequiredViewAsType(source, R.id.textOverallProgress, "field 'textOverallProgress'", TextView.class);
    // The id keeps the spelling textTodaysActivty, which must match the layout resource exactly.
    target.textTodaysActivity = Utils.findRequiredViewAsType(source, R.id.textTodaysActivty, "field 'textTodaysActivity'", TextView.class);
    target.ivThumbUp = Utils.findRequiredViewAsType(source, R.id.ivThumbUp, "field 'ivThumbUp'", ImageView.class);
    target.llOverComplete = Utils.findRequiredViewAsType(source, R.id.llOverComplete, "field 'llOverComplete'", LinearLayout.class);
    target.llOverRemaining = Utils.findRequiredViewAsType(source, R.id.llOverRemaining, "field 'llOverRemaining'", LinearLayout.class);
    target.llActivityStatus = Utils.findRequiredViewAsType(source, R.id.llActivityStatus, "field 'llActivityStatus'", LinearLayout.class);
    // The id is snake case, ll_milestone_container, unlike the camel-case field it fills.
    target.llMilestoneContainer = Utils.findRequiredViewAsType(source, R.id.ll_milestone_container, "field 'llMilestoneContainer'", LinearLayout.class);
    target.tvActPercentageComplete = Utils.findRequiredViewAsType(source, R.id.tvActPercentageComplete, "field 'tvActPercentageComplete'", TextView.class);
    target.tvCurrentStatus = Utils.findRequiredViewAsType(source, R.id.tvCurrentStatus, "field 'tvCurrentStatus'", TextView.class);
    target.tvViewAll = Utils.findRequiredViewAsType(source, R.id.tvViewAll, "field 'tvViewAll'", TextView.class);
    target.tvCollapse = Utils.findRequiredViewAsType(source, R.id.tvCollapse, "field 'tvCollapse'", TextView.class);
  }
}
