package com.thread.TURBO.ui.fragment.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.dashboard.DashboardOverlayConsumer;
import com.thread.TURBO.model.MileStoneModel;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.BaseFragment;
import com.thread.TURBO.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import subscriptions.SubscriptionHelper;

/**
 * The dashboard tab: today's activities done and left, the study days done out of the study's
 * length (its last milestone day), and the milestones (the first one, or all of them). The title
 * of each card opens its explanation over the screen.
 */
public class DashboardFragment extends BaseFragment {
    CardView cvActStatus;
    CardView cvMileStoneShow;
    FrameLayout frameMilestone;
    CardView cvMileStoneData;
    Button btnActStatus;
    TextView tvNoRemainingAct;
    ProgressBar progressOverall;
    ProgressBar progressTodaysActivity;
    TextView textProgress;
    TextView textCompletepercent;
    TextView textValueRemaining;
    TextView textCompletedDays;
    TextView textValuedays;
    TextView textValueCompleteddays;
    TextView textValueCompleted;
    TextView textCompletedMonth;
    TextView textDays;
    TextView textMonth;
    TextView textOverallProgress;
    TextView textTodaysActivity;
    ImageView ivThumbUp;
    LinearLayout llOverComplete;
    LinearLayout llOverRemaining;
    LinearLayout llActivityStatus;
    LinearLayout llMilestoneContainer;
    TextView tvActPercentageComplete;
    TextView tvCurrentStatus;
    TextView tvViewAll;
    TextView tvCollapse;

    private final List<MileStoneModel> milestones = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        DashboardOverlayConsumer overlays = ((MainActivity) requireActivity())::showDashboardTooltip;
        textOverallProgress.setOnClickListener(v -> overlays.showOverlay(v, DashboardOverlayConsumer.OverlayType.OVERALL_PROGRESS));
        textTodaysActivity.setOnClickListener(v -> overlays.showOverlay(v, DashboardOverlayConsumer.OverlayType.TODAYS_ACTIVITY));
        cvMileStoneShow.setOnClickListener(v -> overlays.showOverlay(v, DashboardOverlayConsumer.OverlayType.MILESTONE));
        btnActStatus.setOnClickListener(v -> ((MainActivity) requireActivity()).bottomNavigation.setSelectedItemId(R.id.action_activities));
        tvViewAll.setOnClickListener(v -> showMilestones(true));
        tvCollapse.setOnClickListener(v -> showMilestones(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        showOverallProgress();
        SubscriptionHelper.add(new TaskScheduleManager().getTodayScheduledTasksByDay(requireContext())
                .subscribeOn(ie.a_2.c())
                .observeOn(ae.a_2.a())
                .subscribe(this::showTodaysActivities, Throwable::printStackTrace));
    }

    private void showTodaysActivities(List<TaskSchedule> today) {
        int total = 0;
        int done = 0;
        for (TaskSchedule schedule : today) {
            if (!schedule.activityIsOptional) {
                total++;
                done += schedule.completed ? 1 : 0;
            }
        }
        int percent = total == 0 ? 0 : Math.round(100f * done / total);
        progressTodaysActivity.setProgress(percent);
        Applanga.setText(textCompletepercent, percent + "%");
        Applanga.setText(textValueCompleted, String.valueOf(done));
        Applanga.setText(textValueRemaining, String.valueOf(total - done));
        boolean allDone = done == total;
        tvNoRemainingAct.setVisibility(allDone ? View.VISIBLE : View.GONE);
        ivThumbUp.setVisibility(allDone && total > 0 ? View.VISIBLE : View.GONE);
        btnActStatus.setVisibility(allDone ? View.GONE : View.VISIBLE);
    }

    private void showOverallProgress() {
        milestones.clear();
        if (MainApp.studyManager != null && MainApp.studyManager.getStudy() != null
                && MainApp.studyManager.getMilestones() != null) {
            milestones.addAll(MainApp.studyManager.getMilestones());
        }
        int studyDays = milestones.isEmpty() ? 0 : milestones.get(milestones.size() - 1).getMilestoneDay();
        int daysDone = Math.max(0, Math.min(MainApp.dataProvider.getStudyDayNumber(), studyDays));
        int percent = studyDays == 0 ? 0 : Math.round(100f * daysDone / studyDays);
        progressOverall.setProgress(percent);
        Applanga.setText(textProgress, percent + "%");
        Applanga.setText(textValueCompleteddays, String.valueOf(daysDone));
        Applanga.setText(textValuedays, String.valueOf(studyDays));
        cvMileStoneShow.setVisibility(milestones.isEmpty() ? View.GONE : View.VISIBLE);
        showMilestones(false);
    }

    private void showMilestones(boolean all) {
        llMilestoneContainer.removeAllViews();
        int shown = all ? milestones.size() : Math.min(1, milestones.size());
        for (int i = 0; i < shown; i++) {
            TextView row = new TextView(requireContext());
            Applanga.setText(row, getString(R.string.milestone_day, milestones.get(i).getMilestoneDay()));
            llMilestoneContainer.addView(row);
        }
        tvViewAll.setVisibility(!all && milestones.size() > 1 ? View.VISIBLE : View.GONE);
        tvCollapse.setVisibility(all && milestones.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
