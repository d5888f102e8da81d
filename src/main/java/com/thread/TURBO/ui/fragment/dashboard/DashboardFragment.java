/*
 * Dashboard tab with overall study progress, today's activities and milestones.
 * showOverallProgress works from the study day and the milestones' day numbers. It stores studyDay
 * and milestones, which showMilestones then reads each time the "view all" or collapse link is
 * tapped. Today's schedule is loaded off the main thread, and its completed count fills the
 * activity card when it arrives. The pending load is cleared with the view.
 */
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
import butterknife.Unbinder;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.MileStoneModel;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.BaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard tab: how far the participant is through the study (study day against the last
 * milestone day), how much of today's activities is done, and the study's milestones (the first
 * three, all of them after "view all").
 */
public class DashboardFragment extends BaseFragment {

    /**
     * Number of milestone rows shown while the list is collapsed.
     */
    static final int COLLAPSED_MILESTONES = 3;
    /**
     * Turns completed days into whole months by integer division, so 75 days shows 2.
     */
    private static final int DAYS_PER_MONTH = 30;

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

    /**
     * Cleared in onDestroyView so a late schedule result does not reach views that are gone.
     * Clearing, rather than disposing, lets a recreated view use it again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;
    /**
     * Never null once showOverallProgress has run. A null list from the study manager becomes an
     * empty list.
     */
    private List<MileStoneModel> milestones = new ArrayList<>();
    /**
     * Clamped at 0. showMilestones compares each milestone's day against it.
     */
    private int studyDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        tvViewAll.setOnClickListener(v -> showMilestones(true));
        tvCollapse.setOnClickListener(v -> showMilestones(false));
        showOverallProgress();
        loadTodaysActivities();
    }

    private void showOverallProgress() {
        // A negative day number counts as day 0.
        studyDay = Math.max(0, MainApp.dataProvider.getStudyDayNumber());
        List<MileStoneModel> list = MainApp.studyManager.getMilestones();
        milestones = list != null ? list : new ArrayList<>();
        // The study length is the day of the last entry in the list, so the milestones are
        // expected in day order. With no milestones it is 0.
        int totalDays = milestones.isEmpty() ? 0 : milestones.get(milestones.size() - 1).getMilestoneDay();
        int done = totalDays > 0 ? Math.min(studyDay, totalDays) : studyDay;
        // With 180 total days and study day 45, done is 45 and percent is 25. At study day 200,
        // done is capped at 180 and percent is 100. With no total, done is the raw study day and
        // percent is 0. Integer division rounds down, so 1 of 3 days shows 33.
        int percent = totalDays > 0 ? done * 100 / totalDays : 0;

        progressOverall.setMax(100);
        progressOverall.setProgress(percent);
        textProgress.setText(getString(R.string.dashboard_percent, percent));
        textValueCompleteddays.setText(String.valueOf(done));
        textValuedays.setText(String.valueOf(totalDays));
        // Remaining days never go below 0.
        textValueRemaining.setText(String.valueOf(Math.max(0, totalDays - done)));
        textValueCompleted.setText(String.valueOf(done / DAYS_PER_MONTH));
        tvCurrentStatus.setText(getString(R.string.dashboard_study_day, done, totalDays));
        // The "remaining" block hides once done reaches the total, and also when the total is 0.
        llOverRemaining.setVisibility(totalDays > done ? View.VISIBLE : View.GONE);

        cvMileStoneShow.setVisibility(milestones.isEmpty() ? View.GONE : View.VISIBLE);
        // The list starts collapsed each time the progress is rebuilt.
        showMilestones(false);
    }

    private void showMilestones(boolean all) {
        llMilestoneContainer.removeAllViews();
        // Collapsed, 5 milestones show 3 rows. With "view all" they show all 5. With 2 milestones
        // both views show 2.
        int shown = all ? milestones.size() : Math.min(COLLAPSED_MILESTONES, milestones.size());
        for (int i = 0; i < shown; i++) {
            int day = milestones.get(i).getMilestoneDay();
            TextView row = new TextView(requireContext());
            // A milestone counts as reached on its own day, and the check uses the clamped study
            // day rather than the capped done count.
            row.setText(getString(day <= studyDay ? R.string.dashboard_milestone_reached : R.string.dashboard_milestone_upcoming, day));
            row.setPadding(0, 8, 0, 8);
            llMilestoneContainer.addView(row);
        }
        // With 3 or fewer milestones there is nothing to expand, so both links stay hidden.
        // Otherwise only the link for the opposite state shows.
        boolean more = milestones.size() > COLLAPSED_MILESTONES;
        tvViewAll.setVisibility(more && !all ? View.VISIBLE : View.GONE);
        tvCollapse.setVisibility(more && all ? View.VISIBLE : View.GONE);
    }

    private void loadTodaysActivities() {
        disposables.add(new TaskScheduleManager().getTodayScheduledTasksByDay(requireContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTodaysActivities, error -> {
                    // On a failed load both "all done" indicators are hidden, and the rest of the
                    // activity card stays as laid out.
                    tvNoRemainingAct.setVisibility(View.GONE);
                    ivThumbUp.setVisibility(View.GONE);
                }));
    }

    private void showTodaysActivities(List<TaskSchedule> schedules) {
        int completed = 0;
        for (TaskSchedule schedule : schedules) {
            if (schedule.isCompleted()) {
                completed++;
            }
        }
        int total = schedules.size();
        // 2 of 3 done gives 66. An empty day gives 0.
        int percent = total > 0 ? completed * 100 / total : 0;
        progressTodaysActivity.setMax(100);
        progressTodaysActivity.setProgress(percent);
        textCompletepercent.setText(getString(R.string.dashboard_percent, percent));
        btnActStatus.setText(getString(R.string.dashboard_activities_done, completed, total));
        // An empty schedule counts as all done. The status row hides and the "no remaining" text
        // shows, but the thumb stays hidden because it also needs at least one task.
        boolean allDone = completed == total;
        ivThumbUp.setVisibility(allDone && total > 0 ? View.VISIBLE : View.GONE);
        tvNoRemainingAct.setVisibility(allDone ? View.VISIBLE : View.GONE);
        llActivityStatus.setVisibility(allDone ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Dropping the pending load first keeps its callback from writing to unbound views.
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }
}
