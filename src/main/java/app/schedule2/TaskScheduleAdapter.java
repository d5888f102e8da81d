/*
 * Renders task schedule rows and reports which row is chosen. bindViewHolder fills in the title,
 * repeat indicator, completion count and status icon from a TaskSchedule. It also attaches click
 * handlers whose outcome depends on the task's completion state and on whether the calendar's
 * selected date is before today. Chosen schedules are pushed to selectSubject, which callers get
 * from getSelectSubject. A selection for a past date is pushed only when TaskScheduleManager
 * reports history for the task; otherwise a toast is shown.
 */
package app.schedule2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceColors;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.utils.RTLSupport;
import com.thread.widget.calendar.CalendarSelection;

import java.util.Calendar;

import org.joda.time.DateTimeComparator;

import rx.subjects.PublishSubject;

import adapters.BinderRecyclerAdapter;

import items.BaseItem;

public class TaskScheduleAdapter extends BaseItem<TaskSchedule, TaskScheduleAdapter.ViewHolder> {

  /**
   * Emits each chosen TaskSchedule; subscribers added after an emission do not receive it.
   */
  private final PublishSubject<TaskSchedule> selectSubject = PublishSubject.create();

  private int repeatIcon = R.drawable.ic_repeat;

  public static class ViewHolder extends RecyclerView.ViewHolder {

    ImageView indicatorView;
    TextView titleView;
    TextView subtitleView;
    ImageView completionView;

    ViewHolder(View itemView) {
      super(itemView);
      // Keeps RecyclerView from reusing this holder for other positions, so each bound row keeps
      // its own holder.
      setIsRecyclable(false);
      indicatorView = itemView.findViewById(R.id.daily_indicator);
      titleView = itemView.findViewById(R.id.task_title);
      subtitleView = itemView.findViewById(R.id.task_subtitle);
      completionView = itemView.findViewById(R.id.iv_completion);
    }
  }

  @Override
  public void bindViewHolder(BinderRecyclerAdapter adapter, ViewHolder holder, int position, TaskSchedule taskSchedule) {
    Applanga.setText(holder.titleView, taskSchedule.taskTitle);
    holder.titleView.setTextColor(ResourceColors.getColor(R.color.dark_gray));

    // Tasks that can be completed several times a day show the repeat icon; for all others the
    // indicator is removed from the layout.
    if (taskSchedule.allowMultiple) {
      holder.indicatorView.setVisibility(View.VISIBLE);
      holder.indicatorView.setImageResource(repeatIcon);
    } else {
      holder.indicatorView.setVisibility(View.GONE);
    }

    // This is the default icon; it is replaced below only for rows with no completions.
    holder.completionView.setImageResource(R.drawable.ic_check);

    // handleClick is attached for every row; the branches below may attach more handlers to the
    // same view.
    nb.a_2.a(holder.itemView)
        .subscribe(v -> handleClick(taskSchedule, holder, v));

    // With allowMultiple and at least one completion, the subtitle shows the count followed by the
    // times_key text, so a count of 3 gives "3 " plus that string. A negative count matches no
    // branch and leaves the check icon, with visibilities as previously set.
    if (taskSchedule.allowMultiple && taskSchedule.getDailyCompletionCount() > 0) {
      if (taskSchedule.getDailyCompletionCount() > 1) {
        holder.subtitleView.setVisibility(View.VISIBLE);
      } else {
        holder.subtitleView.setVisibility(View.VISIBLE);
      }
      String subtext = taskSchedule.getDailyCompletionCount() + " " + Applanga.getString(holder.completionView.getContext(), R.string.times_key);
      Applanga.setText(holder.subtitleView, subtext);

      holder.completionView.setVisibility(View.VISIBLE);
    } else if (!taskSchedule.allowMultiple && taskSchedule.getDailyCompletionCount() > 0) {
      holder.subtitleView.setVisibility(View.GONE);

      holder.completionView.setVisibility(View.VISIBLE);

      nb.a_2.a(holder.itemView)
          .subscribe(v -> handleTelehealthClick(holder, taskSchedule, v));
    } else if (taskSchedule.getDailyCompletionCount() == 0) {
      // This is a date-only comparison: a negative result means the selected calendar day is
      // before today, whatever the time of day.
      if (CalendarSelection.selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(CalendarSelection.selectedDate, Calendar.getInstance().getTime()) < 0) {
        holder.completionView.setImageResource(R.drawable.ic_navigation_activity_cross);
        holder.subtitleView.setVisibility(View.GONE);
        holder.completionView.setVisibility(View.VISIBLE);

        // consume does nothing, so this subscription adds no action of its own.
        nb.a_2.a(holder.itemView)
            .subscribe(TaskScheduleAdapter::consume);
      } else {
        holder.completionView.setImageResource(R.drawable.ic_navigation_activity);
        holder.subtitleView.setVisibility(View.GONE);
        holder.completionView.setVisibility(View.VISIBLE);
        // Swaps in the mirrored back-arrow image when the layout runs right-to-left.
        RTLSupport.setUIChangesForRTLLanguages(holder.completionView.getContext(),
            holder.completionView,
            R.drawable.ic_navigation_back_activity,
            RTLSupport.ViewType.IMAGE_SOURCE);
      }
    }
  }

  public PublishSubject<TaskSchedule> getSelectSubject() {
    return selectSubject;
  }

  /**
   * Does nothing when the task is completed and allows only one completion. For a past selected
   * date, the schedule is emitted only if history exists for the task id, and a toast is shown
   * otherwise. With no selected date, or a date of today or later, it is emitted directly.
   */
  private void handleClick(TaskSchedule taskSchedule, ViewHolder holder, Void _void) {
    if (!taskSchedule.completed || taskSchedule.allowMultiple) {

      if (CalendarSelection.selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(CalendarSelection.selectedDate, Calendar.getInstance().getTime()) < 0) {

        if (new TaskScheduleManager().isHistoryAvailable(holder.itemView.getContext(), taskSchedule.taskId)) {
          selectSubject.onNext(taskSchedule);
        } else {
          Toast.makeText(holder.itemView.getContext(), Applanga.getString(holder.completionView.getContext(), R.string.activity_history_unavailable), Toast.LENGTH_SHORT)
              .show();
        }
      } else {
        selectSubject.onNext(taskSchedule);
      }
    }
  }

  /**
   * Acts only when the selected date is before today. It then emits when history exists and the
   * task type is not "telehealth" in any letter case, and shows the history-unavailable toast
   * otherwise. For today or later it does nothing.
   */
  private void handleTelehealthClick(ViewHolder holder, TaskSchedule taskSchedule, Void _void) {
    if (CalendarSelection.selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(CalendarSelection.selectedDate, Calendar.getInstance().getTime()) < 0) {
      if (new TaskScheduleManager().isHistoryAvailable(holder.itemView.getContext(), taskSchedule.taskId)
          && !taskSchedule.taskType.equalsIgnoreCase("telehealth")) {

        selectSubject.onNext(taskSchedule);
      } else {
        Toast.makeText(holder.itemView.getContext(), Applanga.getString(holder.completionView.getContext(), R.string.activity_history_unavailable), Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  private static void consume(Void _void) {
  }

  @Override
  public ViewHolder createViewHolder(View itemView) {
    return new ViewHolder(itemView);
  }

  @Override
  public int getItemLayoutId(BinderRecyclerAdapter adapter) {
    return R.layout.item_schedule_new;
  }
}
