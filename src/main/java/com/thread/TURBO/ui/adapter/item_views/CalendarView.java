/*
 * A RelativeLayout that inflates the calendar-bar layout and drives it directly: a date label, a
 * progress bar, a back-to-today button and a collapsible calendar for choosing which day's tasks
 * to view. initView must run first, as every constructor makes it do, because it finds the views
 * and creates dateFormat. bind then sets the label and selectedDate, loads that day's tasks
 * through TaskScheduleManager on an IO thread, and updates the progress bar on the main thread via
 * calculateProgress. The reference day is the stored SELECTED_DATE when USE_SELECTED_DATE is on
 * and a value is stored, and otherwise today. calculateProgress, the back-to-today button and the
 * grey bar all compare selectedDate against it.
 */
package com.thread.TURBO.ui.adapter.item_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.widget.calendar.CalendarCustomView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeComparator;

import rx.subjects.PublishSubject;

import subscriptions.SubscriptionHelper;

import app.schedule2.ScheduleViewType;

public class CalendarView extends RelativeLayout {

    /**
     * Emits the date chosen in an active pick or by back-to-today; inactive-date picks emit
     * nothing here.
     */
    private final PublishSubject<Date> itemClickSubject = PublishSubject.create();
    /**
     * Emits one CalendarToggleState per icon toggle, before the views change; selected is true in
     * every emission made in this class.
     */
    private final PublishSubject<CalendarToggleState> calendarClickSubject = PublishSubject.create();

    public CalendarView(Context context) {
        super(context);
        LayoutInflater.from(context);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Payload for a toggle event; both fields are boxed and stay null until set.
     */
    public static class CalendarToggleState {
        Boolean selected;
        Boolean visible;

        public Boolean getSelected(){
            return selected;
        }

        public Boolean getVisible(){
            return visible;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public void setVisible(Boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Day whose tasks feed the progress bar. It starts as the creation time, may become the stored
     * SELECTED_DATE in initView, and is changed by bind, by picks and by back-to-today.
     */
    private Date selectedDate = Calendar.getInstance().getTime();
    private ProgressBar progressBar;
    private TextView noActivityLabel;
    private CardView calendarCard;
    private Button backToTodayButton;
    private CardView bottomCard;
    /**
     * Shown for inactive-date picks, and hidden by back-to-today and by opening the calendar.
     */
    public TextView noActivitiesText;
    private CalendarCustomView calendarView;
    /**
     * Because this is static, each initView overwrites it, and every instance writes its label to
     * the text view of the most recently initialised CalendarView.
     */
    public static TextView dateText;
    private ImageView calendarIcon;
    /**
     * Created in initView with the default locale; it is null until then.
     */
    private SimpleDateFormat dateFormat;
    private RelativeLayout calendarBar;

    /**
     * Each updateProgressOn method runs on the main thread with one load result and differs only
     * in which call started the load. All of them delegate to calculateProgress, which reads
     * selectedDate at arrival time.
     */
    private void updateProgressOnLoad(ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
        progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
    }

    private void updateProgressOnShow(ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
        progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
    }

    private void updateProgressOnBackToToday(ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
        progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
    }

    /**
     * Despite its name, this returns the view to the reference day: the stored SELECTED_DATE when
     * USE_SELECTED_DATE is on and a value is stored, otherwise the current time.
     */
    private void onBackToTodayClicked(TaskScheduleManager taskScheduleManager, ScheduleViewType item, View v) {

        Date today = Calendar.getInstance().getTime();
        String date = null;
        Date date1 = null;

        if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
            if (PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
                // DateFormat.format(Object) accepts a Number as epoch milliseconds, so formatting
                // getTime() gives the same text as formatting the Date itself.
                date = dateFormat.format(
                        PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()
                );
                date1 = PreferenceStore.get(PreferenceKeys.SELECTED_DATE);
            } else {
                date = dateFormat.format(
                        Calendar.getInstance().getTime()
                );
                date1 = Calendar.getInstance().getTime();
            }
        } else {
            date = dateFormat.format(
                    Calendar.getInstance()
                            .getTime()
            );
            date1 = Calendar.getInstance().getTime();
        }

        // Shows the task list held in TasksFragment's static recyclerView, which the open calendar
        // hides; that field must already be set when this runs.
        TasksFragment.recyclerView.setVisibility(VISIBLE);

        Applanga.setText(dateText,date);

        noActivityLabel.setVisibility(View.GONE);
        noActivitiesText.setVisibility(View.GONE);
        // Hides back-to-today and restores the normal bar background, because the target is the
        // reference day.
        resetCalendarBar();
        // Set before the emit and the load, so that subscribers and calculateProgress see the
        // target day and the result is a percentage rather than item.getCount().
        selectedDate = date1;
        itemClickSubject.onNext(date1);
        calendarCard.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        calendarView.setSelectedDate(date1);
        calendarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar));
        // Records that the calendar is closed, as the closing path of onCalendarToggled also does.
        PreferenceStore.put(PreferenceKeys.CALENDAR_OPEN, false);
        SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(progressBar.getContext(), date1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tasks -> updateProgressOnBackToToday(item, tasks), Throwable::printStackTrace)
        );

        // Emitted last, after itemClickSubject and after the load has started, with the same
        // target date.
        backToTodaySubject.onNext(date1);
    }

    private void updateProgressOnSelect(ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
        progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
    }

    /**
     * Handles a tap on an active date: it labels the date, emits it, collapses the calendar, shows
     * the task list and loads that day's tasks. userSelected becomes true, so later binds keep
     * back-to-today hidden.
     */
    private void selectDate(TaskScheduleManager taskScheduleManager, ScheduleViewType item, Date date) {

        String calendarDate = dateFormat.format(date);
        userSelected = true;

        Applanga.setText(dateText,calendarDate);
        itemClickSubject.onNext(date);
        calendarCard.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        backToTodayButton.setVisibility(View.GONE);
        calendarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar));
        TasksFragment.recyclerView.setVisibility(VISIBLE);
        noActivityLabel.setVisibility(View.GONE);
        // Set before the load; if the date is not the reference day, calculateProgress returns
        // item.getCount().
        selectedDate = date;

        SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(progressBar.getContext(), date)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tasks -> updateProgressOnSelect(item, tasks), Throwable::printStackTrace)
        );
    }

    private void updateProgressOnInactiveSelect(ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
        progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
    }

    /**
     * Handles a tap on an inactive date. Unlike selectDate, it shows back-to-today and the
     * no-activities text, leaves the task list as it is, and emits nothing on itemClickSubject.
     */
    private void selectInactiveDate(TaskScheduleManager taskScheduleManager, ScheduleViewType item, Date date) {
        // Set first so that the load below is judged against this date.
        selectedDate = date;
        // The bar turns grey when the tapped date is not the reference day and keeps the normal
        // background when it is.
        if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
            if (PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
                Date dateSelected = PreferenceStore.get(PreferenceKeys.SELECTED_DATE);
                if (DateTimeComparator.getDateOnlyInstance().compare(dateSelected, date) != 0) {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view_grey));
                } else {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view));
                }

            } else {
                Date currentDate = Calendar.getInstance().getTime();
                if (DateTimeComparator.getDateOnlyInstance().compare(currentDate, date) != 0) {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view_grey));
                } else {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view));
                }
            }
        } else {
            Date currentDate = Calendar.getInstance().getTime();
            //if current date not selected, change background to gray
            if (DateTimeComparator.getDateOnlyInstance().compare(currentDate, date) != 0) {
                calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view_grey));
            } else {
                calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view));
            }

        }

        calendarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar));
        String calendarDate = dateFormat.format(date);
        userSelected = true;

        Applanga.setText(dateText,calendarDate);
        backToTodayButton.setVisibility(View.VISIBLE);
        noActivityLabel.setVisibility(View.GONE);
        noActivitiesText.setVisibility(View.VISIBLE);
        calendarCard.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(progressBar.getContext(), date)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tasks -> updateProgressOnInactiveSelect(item, tasks), Throwable::printStackTrace)
        );
    }

    /**
     * Opens or closes the calendar according to calendarCard's current visibility; v is ignored.
     */
    private void onCalendarToggled(TaskScheduleManager taskScheduleManager, ScheduleViewType item, Void v) {

        if (calendarCard.getVisibility() == VISIBLE) {

            CalendarToggleState state =  new CalendarToggleState();
            state.setSelected(true);
            state.setVisible(false);
            calendarClickSubject.onNext(state);

            calendarCard.setVisibility(View.GONE);
            bottomCard.setVisibility(View.GONE);
            noActivityLabel.setVisibility(View.GONE);
            calendarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar));
            userSelected = true;

            // Closing brings back the task list and clears CALENDAR_OPEN; the opening path below
            // does the reverse.
            TasksFragment.recyclerView.setVisibility(View.VISIBLE);
            PreferenceStore.put(PreferenceKeys.CALENDAR_OPEN, false);
        } else {

            // CALENDAR_OPEN is stored before any view changes.
            PreferenceStore.put(PreferenceKeys.CALENDAR_OPEN, true);

            calendarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar_color));

            CalendarToggleState state =  new CalendarToggleState();
            state.setSelected(true);
            state.setVisible(true);
            calendarClickSubject.onNext(state);

            // The widget is reset each time it opens, and then new selection listeners are
            // installed that capture this manager and item.
            calendarView.reset();

            calendarCard.setVisibility(View.VISIBLE);
            bottomCard.setVisibility(View.VISIBLE);
            noActivityLabel.setVisibility(View.GONE);
            noActivitiesText.setVisibility(View.GONE);
            TasksFragment.recyclerView.setVisibility(View.GONE);

            // Cleared while the calendar is open; selectDate, selectInactiveDate and closing set
            // it back to true.
            userSelected = false;
            calendarView.setOnDateSelection(date -> selectDate(taskScheduleManager, item, date));
            calendarView.setOnInactiveDateSelection(date -> selectInactiveDate(taskScheduleManager, item, date));
        }
    }


    /**
     * Used whenever the view returns to the reference day: it hides back-to-today and applies the
     * normal background.
     */
    private void resetCalendarBar(){
        backToTodayButton.setVisibility(View.GONE);
        calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view));
    }

    /**
     * This must run before any other method, because it finds every view and creates dateFormat.
     * Passing this with attachToRoot true attaches the inflated layout directly to this view.
     */
    public void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_calendar_view, this, true);
        backToTodayButton = findViewById(R.id.btn_back_to_today);
        dateText = findViewById(R.id.tv_date);
        calendarIcon = findViewById(R.id.iv_calendar);
        calendarCard = findViewById(R.id.ll_calendar);
        noActivityLabel = findViewById(R.id.ll_noactivity);
        bottomCard = findViewById(R.id.round_bottom);
        calendarView = findViewById(R.id.calendarView);
        calendarBar = findViewById(R.id.rl_calendar_bar);
        progressBar = findViewById(R.id.progressBar);
        noActivitiesText = findViewById(R.id.tv_no_activities_on_this_date);

        dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
        String date;

        if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
            if (PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
                date = dateFormat.format(
                        PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()
                );
                // When a stored date is in use, selectedDate starts on it and the bar is reset, so
                // the first load in bind fetches the stored day.
                selectedDate = PreferenceStore.get(PreferenceKeys.SELECTED_DATE);
                resetCalendarBar();
            } else {
                date = dateFormat.format(
                        Calendar.getInstance().getTime()
                );

            }
        } else {
            date = dateFormat.format(
                    Calendar.getInstance()
                            .getTime()
            );
        }
        Applanga.setText(dateText,date);
    }

    /**
     * May be called more than once. Each call creates a new TaskScheduleManager, starts the loads,
     * and attaches a new click listener and a new icon subscription that capture item.
     */
    public void bind(ScheduleViewType item) {

        TaskScheduleManager taskScheduleManager = new TaskScheduleManager();

        SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(progressBar.getContext(), selectedDate)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(taskSchedule -> updateProgressOnLoad(item, taskSchedule), Throwable::printStackTrace)
        );

        // For enabled items, selectedDate moves to the reference day and a second load runs; for
        // disabled items it keeps its value, such as a day picked earlier.
        if (item.isEnabled()) {

            String date = null;
            Date date1 = null;
            if ((
                    PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
                if (PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
                    date = dateFormat.format(
                            PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()
                    );
                    date1 = PreferenceStore.get(PreferenceKeys.SELECTED_DATE);
                } else {
                    date = dateFormat.format(
                            Calendar.getInstance().getTime()
                    );
                    date1 = Calendar.getInstance().getTime();
                }
            } else {
                date = dateFormat.format(
                        Calendar.getInstance()
                                .getTime()
                );
                date1 = Calendar.getInstance().getTime();
            }
            Applanga.setText(dateText,date);
            calendarView.setSelectedDate(date1);
            selectedDate = date1;

            SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(progressBar.getContext(), date1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(tasks -> updateProgressOnShow(item, tasks), Throwable::printStackTrace)
            );

        }

        // Back-to-today is shown only when selectedDate is a different day from the reference day
        // and userSelected is false. When the reference is a stored date, the calendar card must
        // also be visible.
        if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
            if (PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
                Date pickedDate = PreferenceStore.get(PreferenceKeys.SELECTED_DATE);
                //show back to today button if pickedDate is different from selected date, and its not user selected
                if (DateTimeComparator.getDateOnlyInstance().compare(pickedDate, selectedDate) != 0 && !userSelected) {
                    if (calendarCard.getVisibility() == View.VISIBLE) {
                        backToTodayButton.setVisibility(View.VISIBLE);
                    } else {
                        backToTodayButton.setVisibility(View.GONE);
                    }
                } else {
                    backToTodayButton.setVisibility(View.GONE);
                }
            } else {
                //show back to today button if currentDate is different from selected date, and its not user selected
                Date currentDate = Calendar.getInstance().getTime();
                if (DateTimeComparator.getDateOnlyInstance().compare(currentDate, selectedDate) != 0 && !userSelected) {
                    backToTodayButton.setVisibility(View.VISIBLE);
                } else {
                    backToTodayButton.setVisibility(View.GONE);
                }
            }
        } else {
            //show back to today button if currentDate is different from selected date, and its not user selected
            Date currentDate = Calendar.getInstance().getTime();
            if (DateTimeComparator.getDateOnlyInstance().compare(currentDate, selectedDate) != 0 && !userSelected) {
                backToTodayButton.setVisibility(View.VISIBLE);
            } else {
                backToTodayButton.setVisibility(View.GONE);
            }
        }

        // The same reference day decides the bar background: a differing selectedDate gives grey,
        // a matching one the normal background.
        if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
            if (PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
                Date dateSelected = PreferenceStore.get(PreferenceKeys.SELECTED_DATE);
                //if date picked is not same as selected date, change background to gray
                if (DateTimeComparator.getDateOnlyInstance().compare(dateSelected, selectedDate) != 0) {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view_grey));
                } else {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view));
                }
            } else {
                Date currentDate = Calendar.getInstance().getTime();
                //if current date not selected, change background to gray
                if (DateTimeComparator.getDateOnlyInstance().compare(currentDate, selectedDate) != 0) {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view_grey));
                } else {
                    calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view));
                }
            }
        } else {
            Date currentDate = Calendar.getInstance().getTime();
            //if current date not selected, change background to gray
            if (DateTimeComparator.getDateOnlyInstance().compare(currentDate, selectedDate) != 0) {
                calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view_grey));
            } else {
                calendarBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_card_view));
            }
        }

        // The icon colour follows the calendar card's current visibility.
        if (calendarCard.getVisibility() == View.VISIBLE) {
            calendarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar_color));
        } else {
            calendarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar));
        }

        backToTodayButton.setOnClickListener(v -> onBackToTodayClicked(taskScheduleManager, item, v));
        // Each value emitted by the stream obtained for calendarIcon runs onCalendarToggled with
        // this call's manager and item.
        nb.a_2.a(calendarIcon)
                .subscribe(aVoid -> onCalendarToggled(taskScheduleManager, item, aVoid));

    }

    /**
     * Returns item.getCount() unchanged when selectedDate is not the reference day. Otherwise only
     * non-optional tasks count: with 5 tasks, 2 of them optional and 2 of the other 3 completed,
     * 2f/3*100 = 66.67 rounds to 67. If every task is optional or the list is empty, 0f/0 is NaN
     * and Math.round returns 0.
     */
    private int calculateProgress(int defaultProgress, List<TaskSchedule> taskScheduleList) {
        if (PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE) && PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
            Date dateSelected = PreferenceStore.get(PreferenceKeys.SELECTED_DATE);
            if (DateTimeComparator.getDateOnlyInstance().compare(dateSelected, selectedDate) != 0) {
                return defaultProgress;
            }
        }else{
            if (DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) != 0) {
                return defaultProgress;
            }
        }

        // The count is a float so the division stays fractional; a completed optional task never
        // adds to it.
        float totalTasks = 0;
        for (int i = 0; i < taskScheduleList.size(); i++) {
            if (taskScheduleList.get(i).completed && !taskScheduleList.get(i).activityIsOptional) {
                totalTasks++;
            }
        }

        try {
            // The denominator counts only non-optional tasks, using the same filter as the count
            // above.
            List<TaskSchedule> finalList = new ArrayList<>();
            for (TaskSchedule taskSchedule: taskScheduleList){
                if (!taskSchedule.activityIsOptional){
                    finalList.add(taskSchedule);
                }
            }
            int percent = Math.round((totalTasks / (finalList.size())) * 100);
            return percent;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Emits the target date after back-to-today has updated the view and started the load.
     */
    private final PublishSubject<Date> backToTodaySubject = PublishSubject.create();
    /**
     * True after a pick or after closing the calendar, false while it is open; bind hides
     * back-to-today whenever it is true.
     */
    boolean userSelected;

    /**
     * Subscribers receive only back-to-today targets.
     */
    public PublishSubject<Date> getBackToTodayClickListener() {
        return backToTodaySubject;
    }

    public PublishSubject<CalendarToggleState> getCalendarClickListener() {
        return calendarClickSubject;
    }

    public PublishSubject<Date> getItemClickListener() {
        return itemClickSubject;
    }
}
