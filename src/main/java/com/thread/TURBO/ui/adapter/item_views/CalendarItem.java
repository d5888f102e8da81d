/*
 * Binds one RecyclerView row that shows a date label, a progress bar and a collapsible calendar
 * for choosing which day's scheduled tasks to look at. bindViewHolder sets the label and
 * selectedDate, loads that day's tasks through TaskScheduleManager on an IO thread, and pushes the
 * result into the progress bar on the main thread via calculateProgress. Each emission from the
 * calendar icon's stream runs onToggleClicked, which opens or closes the calendar and, when
 * opening, installs the date-pick listeners. The item keeps selectedDate and userSelected across
 * all these callbacks, and reports toggles and picked dates through two PublishSubjects exposed by
 * the getters.
 */
package com.thread.TURBO.ui.adapter.item_views;

import adapters.BinderRecyclerAdapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.widget.calendar.CalendarCustomView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

import listeners.OnDateSelectionListener;
import listeners.OnInactiveDateSelectionListener;

import rx.subjects.PublishSubject;

import subscriptions.SubscriptionHelper;

import app.schedule2.ScheduleViewType;

import items.BaseItem;

/**
 * State lives on the item rather than the holder: selectedDate and userSelected are read and
 * written by bindViewHolder, by the toggle and by the listeners it installs. calculateProgress
 * reads selectedDate when each load completes.
 */
public class CalendarItem extends BaseItem<ScheduleViewType, CalendarItem.CalendarViewHolder> {

    /**
     * Emits the date chosen in an active calendar pick, or the current time when back-to-today is
     * pressed; inactive-date picks emit nothing here.
     */
    private PublishSubject<Date> itemClickSubject = PublishSubject.create();
    /**
     * Emits one CalendarToggleState per icon toggle, before the views change. selected is true in
     * every emission made here, and visible tells whether the calendar is being opened.
     */
    private PublishSubject<CalendarToggleState> calendarClickSubject = PublishSubject.create();

    /**
     * Payload for a toggle event; both fields are boxed and stay null until their setters run.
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
     * Day whose tasks drive the progress bar. It starts as the time the item was created and is
     * then overwritten by bindViewHolder, by date picks and by back-to-today. calculateProgress
     * computes a percentage only when this falls on today's date.
     */
    Date selectedDate = Calendar.getInstance().getTime();
    /**
     * This field is static, so each new CalendarViewHolder replaces it. Rows write their label
     * through their own holder's text view.
     */
    public static TextView dateText;
    /**
     * Shared by all items and uses the default locale; the pattern gives the abbreviated month
     * name followed by the two-digit day.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

    /**
     * Handles the load started at the top of bindViewHolder. The declared throws Exception is
     * accepted because the RxJava 2 Consumer.accept used by subscribe may throw.
     */
    private void updateProgressOnBind(CalendarViewHolder holder, ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
        holder.progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
    }

    /**
     * Handles the second load in bindViewHolder, which runs only for enabled items; it does the
     * same computation as updateProgressOnBind.
     */
    private void updateProgressOnShow(CalendarViewHolder holder, ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
        holder.progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
    }

    /**
     * Opens or closes the calendar depending on whether calendarCard is visible right now; aVoid
     * carries no data and is ignored.
     */
    private void onToggleClicked(CalendarViewHolder holder, TaskScheduleManager taskScheduleManager, ScheduleViewType item, Void aVoid) {
        // Closing path: the toggle state is emitted before the cards are hidden and the plain icon
        // is restored.
        if (holder.calendarCard.getVisibility() == View.VISIBLE) {
            CalendarToggleState state =  new CalendarToggleState();
            state.setSelected(true);
            state.setVisible(false);
            calendarClickSubject.onNext(state);
            holder.calendarCard.setVisibility(View.GONE);
            holder.bottomCard.setVisibility(View.GONE);
            holder.noActivityLabel.setVisibility(View.GONE);
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));

            // Closing counts as a user choice, and this keeps bindViewHolder from showing
            // back-to-today afterwards.
            userSelected = true;


        } else {
            // Opening path: the code sets the coloured icon, emits visible=true, resets the
            // calendar widget, and then shows the calendar and bottom cards.
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar_color));

            CalendarToggleState state =  new CalendarToggleState();
            state.setSelected(true);
            state.setVisible(true);
            calendarClickSubject.onNext(state);
            holder.calendarView.reset();


            holder.calendarCard.setVisibility(View.VISIBLE);
            holder.bottomCard.setVisibility(View.VISIBLE);
            holder.noActivityLabel.setVisibility(View.GONE);

            // Cleared while the calendar is open, and set back to true once a date is picked or
            // the calendar is closed. Both listeners are installed again on each opening and
            // capture this holder, item and taskScheduleManager.
            userSelected = false;
            holder.calendarView.setOnDateSelection(new OnDateSelectionListener() {
                private void updateProgress(CalendarViewHolder holder, ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
                    holder.progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
                }

                @Override
                public void onDateSelected(Date d) {

                    // The label goes to this holder's own text view rather than the static
                    // dateText, so each row writes to its own label.
                    String date = dateFormat.format(d);
                    userSelected = true;

                    Applanga.setText(holder.dateText,date);

                    // Subscribers receive the picked date before the calendar collapses and before
                    // selectedDate changes.
                    itemClickSubject.onNext(d);
                    holder.calendarCard.setVisibility(View.GONE);
                    holder.bottomCard.setVisibility(View.GONE);
                    holder.backToTodayButton.setVisibility(View.GONE);
                    holder.noActivityLabel.setVisibility(View.GONE);
                    holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
                    // This must be set before the load below. calculateProgress compares
                    // selectedDate with today when the result arrives, so picking any other day
                    // yields item.getCount() instead of a percentage. Because the field is read at
                    // arrival time, a later pick made before this load finishes decides the
                    // comparison.
                    selectedDate = d;
                    if (!PreferenceStore.get(PreferenceKeys.DISABLE_TASK_LOAD)) {
                        SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(holder.progressBar.getContext(), d)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(tasks -> updateProgress(holder, item, tasks), Throwable::printStackTrace)
                        );
                    }
                }
            });
            holder.calendarView.setOnInactiveDateSelection(new OnInactiveDateSelectionListener() {
                private void updateProgress(CalendarViewHolder holder, ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
                    holder.progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
                }

                @Override
                public void onInactiveDateSelected(Date d) {
                    selectedDate = d;
                    // The bar turns grey when the tapped inactive date is not today and keeps the
                    // normal background when it is; the icon is the plain one either way.
                    if (DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), d) != 0) {
                        holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view_grey));
                        holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
                    } else {
                        holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view));
                        holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
                    }

                    String date = dateFormat.format(d);
                    userSelected = true;

                    Applanga.setText(holder.dateText,date);

                    // With USE_SELECTED_DATE on, back-to-today stays hidden; otherwise it is shown
                    // so the user can return to the current day.
                    if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
                        holder.backToTodayButton.setVisibility(View.GONE);
                    } else {
                        holder.backToTodayButton.setVisibility(View.VISIBLE);
                    }

                    // Unlike an active pick, this path shows the no-activity label and emits
                    // nothing on itemClickSubject.
                    holder.noActivityLabel.setVisibility(View.VISIBLE);
                    holder.calendarCard.setVisibility(View.GONE);
                    holder.bottomCard.setVisibility(View.GONE);
                    if (!PreferenceStore.get(PreferenceKeys.DISABLE_TASK_LOAD)) {
                        SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(holder.progressBar.getContext(), d)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(tasks -> updateProgress(holder, item, tasks), Throwable::printStackTrace)
                        );
                    }
                }
            });
        }

    }

    /**
     * Runs on each bind. The first load uses selectedDate as it stood before this call, such as a
     * day picked earlier. For enabled items, selectedDate is then replaced by the current time and
     * a second load runs. Both loads are skipped when DISABLE_TASK_LOAD is true.
     */
    @Override
    public void bindViewHolder(BinderRecyclerAdapter adapter, final CalendarViewHolder holder, int position, final ScheduleViewType item) {

        // A new manager is created per bind; the toggle handler and the listeners it installs
        // capture this instance.
        TaskScheduleManager taskScheduleManager = new TaskScheduleManager();
        if (!PreferenceStore.get(PreferenceKeys.DISABLE_TASK_LOAD)) {
            SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(holder.progressBar.getContext(), selectedDate)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(taskSchedule -> updateProgressOnBind(holder, item, taskSchedule), Throwable::printStackTrace)
            );
        }

        if (item.isEnabled()) {
            Date currentTime = Calendar.getInstance().getTime();
            String date;

            // The label shows the stored SELECTED_DATE when USE_SELECTED_DATE is on and a value is
            // stored, and otherwise today. calendarView and selectedDate are still set to the
            // current time below.
            if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
                if ((PreferenceStore.get(PreferenceKeys.SELECTED_DATE)) != null) {
                    date = dateFormat.format(
                            PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()
                    );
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
            Applanga.setText(holder.dateText,date);
            holder.calendarView.setSelectedDate(currentTime);

            // From here on, selectedDate is today for enabled items, so the checks below hide
            // back-to-today and give the bar the normal background.
            selectedDate = currentTime;

            if (!PreferenceStore.get(PreferenceKeys.DISABLE_TASK_LOAD)) {
                SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(holder.progressBar.getContext(), currentTime)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(tasks -> updateProgressOnShow(holder, item, tasks), Throwable::printStackTrace)
                );
            }
        }

        if ((
                PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
        }
        holder.calendarBar.setVisibility(View.VISIBLE);

        // Back-to-today is always hidden with USE_SELECTED_DATE. Otherwise it is shown only when
        // selectedDate is a different calendar day from now and userSelected is false.
        if ((
                PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
            holder.backToTodayButton.setVisibility(View.GONE);
        } else {
            if (DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) != 0) {
                if (!userSelected) {
                    holder.backToTodayButton.setVisibility(View.VISIBLE);
                } else {
                    holder.backToTodayButton.setVisibility(View.GONE);
                }
            } else {
                holder.backToTodayButton.setVisibility(View.GONE);
            }
        }

        Date currentDate = Calendar.getInstance().getTime();
        // getDateOnlyInstance compares only the date part, so two times on the same day count as
        // equal and the bar keeps the normal background.
        if (DateTimeComparator.getDateOnlyInstance().compare(currentDate, selectedDate) != 0) {
            holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view_grey));
        } else {
            holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view));
        }

        // The icon colour follows the calendar card's current visibility, which the holder may
        // carry over from an earlier bind.
        if (holder.calendarCard.getVisibility() == View.VISIBLE) {
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar_color));
        } else {
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
        }
        holder.backToTodayButton.setOnClickListener(new View.OnClickListener() {
            private void updateProgress(CalendarViewHolder holder, ScheduleViewType item, List<TaskSchedule> taskScheduleList) throws Exception {
                holder.progressBar.setProgress(calculateProgress(item.getCount(), taskScheduleList));
            }

            @Override
            public void onClick(View v) {
                // This local shadows the field, so the field is updated through CalendarItem.this
                // below. That way calculateProgress sees today when the load returns and computes
                // a real percentage.
                Date selectedDate = Calendar.getInstance().getTime();

                String date;
                // The label follows the same rule as in bind: the stored SELECTED_DATE when
                // USE_SELECTED_DATE is on, otherwise today. The date emitted and loaded is always
                // the current time.
                if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
                    if ((PreferenceStore.get(PreferenceKeys.SELECTED_DATE)) != null) {
                        date = dateFormat.format(
                                PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()
                        );
                    } else {
                        date = dateFormat.format(
                                Calendar.getInstance().getTime()
                        );
                    }
                } else {
                    date = dateFormat.format(
                            Calendar.getInstance().getTime()
                    );
                }
                Applanga.setText(holder.dateText,date);
                holder.noActivityLabel.setVisibility(View.GONE);
                holder.backToTodayButton.setVisibility(View.GONE);
                holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view));
                itemClickSubject.onNext(selectedDate);
                holder.calendarCard.setVisibility(View.GONE);
                holder.bottomCard.setVisibility(View.GONE);
                holder.calendarView.setSelectedDate(selectedDate);

                CalendarItem.this.selectedDate = selectedDate;
                if (!PreferenceStore.get(PreferenceKeys.DISABLE_TASK_LOAD)) {
                    SubscriptionHelper.add(taskScheduleManager.getScheduledTasksByDate(holder.progressBar.getContext(), selectedDate)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(tasks -> updateProgress(holder, item, tasks), Throwable::printStackTrace)
                    );
                }

            }
        });
        // Each value emitted by the stream obtained for calendarIcon runs onToggleClicked with
        // this bind's holder, manager and item; every bind makes a new subscription.
        nb.a_2.a(holder.calendarIcon)
                .subscribe(aVoid -> onToggleClicked(holder, taskScheduleManager, item, aVoid));


    }

    /**
     * Returns item.getCount() unchanged when selectedDate is not today. Otherwise it counts
     * completed tasks and returns their rounded share in percent: 3 completed of 4 gives 3f/4*100
     * = 75. An empty list gives 0f/0 = NaN, and Math.round(NaN) is 0.
     */
    private int calculateProgress(int defaultProgress, List<TaskSchedule> taskScheduleList) {
        if (DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) != 0) {
            return defaultProgress;
        }

        // The count is a float so the division below is fractional; with int division, 3/4 would
        // give 0.
        float totalTasks = 0;
        for (int i = 0; i < taskScheduleList.size(); i++) {
            if (taskScheduleList.get(i).completed) {
                totalTasks = totalTasks + 1;
            }
        }

        try {
            return Math.round((totalTasks / taskScheduleList.size()) * 100);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Set to true after a pick or a close and to false while the calendar is open; bindViewHolder
     * shows back-to-today only when it is false.
     */
    boolean userSelected;

    /**
     * Subscribers receive one CalendarToggleState per icon toggle.
     */
    public PublishSubject<CalendarToggleState> getCalendarClickListener() {
        return calendarClickSubject;
    }

    /**
     * Subscribers receive dates from active picks and from back-to-today.
     */
    public PublishSubject<Date> getItemClickListener() {
        return itemClickSubject;
    }

    /**
     * Holds the views of layout_calendar_view and is built by createViewHolder.
     */
    static class CalendarViewHolder extends RecyclerView.ViewHolder {
        Button backToTodayButton;
        TextView dateText;
        ImageView calendarIcon;
        CardView calendarCard;
        TextView noActivityLabel;
        CardView bottomCard;
        CalendarCustomView calendarView;
        RelativeLayout calendarBar;
        ProgressBar progressBar;

        CalendarViewHolder(View itemView) {
            super(itemView);

            backToTodayButton = itemView.findViewById(R.id.btn_back_to_today);
            dateText = itemView.findViewById(R.id.tv_date);
            CalendarItem.dateText = dateText;
            calendarIcon = itemView.findViewById(R.id.iv_calendar);
            calendarCard = itemView.findViewById(R.id.ll_calendar);
            noActivityLabel = itemView.findViewById(R.id.ll_noactivity);
            bottomCard = itemView.findViewById(R.id.round_bottom);
            calendarView = itemView.findViewById(R.id.calendarView);
            calendarBar = itemView.findViewById(R.id.rl_calendar_bar);
            progressBar = itemView.findViewById(R.id.progressBar);

            // Sets an initial label at creation, using the same stored-date-or-today rule as
            // bindViewHolder.
            String date;
            if ((PreferenceStore.get(PreferenceKeys.USE_SELECTED_DATE))) {
                if ((PreferenceStore.get(PreferenceKeys.SELECTED_DATE)) != null) {
                    date = dateFormat.format(
                            PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()
                    );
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
    }

    @Override
    public CalendarViewHolder createViewHolder(View view) {
        return new CalendarViewHolder(view);
    }

    @Override
    public int getItemLayoutId(BinderRecyclerAdapter adapter) {
        // CalendarView.initView inflates the same layout, so both classes depend on the same view
        // ids.
        return R.layout.layout_calendar_view;
    }

}
