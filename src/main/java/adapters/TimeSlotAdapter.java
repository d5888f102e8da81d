/*
 * Shows a list of time strings, each reformatted for display, and on a tap passes the chosen
 * string to a listener and closes the hosting activity three seconds later. The parse pattern
 * follows the device's 24-hour setting, so the strings must be in the matching form. Whether the
 * chosen day lies in the past is read from a static selected date held by the schedule presenter.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.fragment.tasks.TaskSchedulePresenter;
import com.thread.TURBO.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.joda.time.DateTimeComparator;
import org.talberia.backbone.ui.PinCodeActivity;

public class TimeSlotAdapter extends ArrayAdapter<String> implements View.OnClickListener{

    Context context;
    TimeSelectListener listener;

    public TimeSlotAdapter(ArrayList<String> data, Context context,TimeSelectListener listener) {
        super(context, R.layout.item_time_summary, data);
        // The context must be an Activity, since the timer casts it to one to finish the screen.
        this.context = context;
        this.listener = listener;
    }

    public interface TimeSelectListener {
        void onTimeSelected(String pos);
    }

    @Override
    public void onClick(View v) {

    }

    private static class TimeViewHolder {
        TextView timeView;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // view lookup cache stored in tag
        final TimeViewHolder viewHolder;

        final View result;

        if (convertView == null) {

            viewHolder = new TimeViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_time_summary, parent, false);
            viewHolder.timeView = convertView.findViewById(R.id.tv_time);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimeViewHolder) convertView.getTag();
            result=convertView;
        }

        SimpleDateFormat sdf;
        boolean is24Format = DateFormat.is24HourFormat(context);
        Date result1 = null;
        // In 24-hour mode an item like "14:30" parses; in 12-hour mode the pattern expects "02:30
        // PM", and an item in the other form raises ParseException, so the row keeps whatever text
        // it had.
        if (is24Format) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm a");
        }
        try {
             result1 = sdf.parse(getItem(position));

            Applanga.setText(viewHolder.timeView, Util.localizationTime(result1));
        } catch (ParseException e) {
            AppLogger.error(LogTags.TAG,e.getLocalizedMessage());
        }

        viewHolder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean pastTime = false;
                // Date-only comparison: pastTime is true only when the selected day is before
                // today. With no selected date the tap counts as not past.
                if(TaskSchedulePresenter.selectedDate != null) {
                    DateTimeComparator dateTimeComparator = DateTimeComparator.getDateOnlyInstance();
                    pastTime = dateTimeComparator.compare(TaskSchedulePresenter.selectedDate, Calendar.getInstance().getTime()) < 0 ? true : false;
                }

                // Both branches notify the listener; only a choice that is not past also sets
                // PinCodeActivity.isDisableQuestion.
                if(pastTime){
                    listener.onTimeSelected(getItem(position));
                }else{
                    PinCodeActivity.isDisableQuestion = true;
                    listener.onTimeSelected(getItem(position));
                }

                // close the screen shortly after a time was picked
                new CountDownTimer(3000, 1000) {

                    // Ticks do nothing; only the end of the 3000 ms count matters, and each tap
                    // starts a separate timer.
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        ((Activity)context).finish();
                    }
                }.start();
            }
        });
        return result;
    }

}
