/*
 * Horizontal slider scale behind the IScaleView contract. A constructor inflates one of three
 * layouts into this view and caches the seek bar and progress text, and the interface methods then
 * set the range, tick count, tick texts and the labels around the bar. Any layout chosen must hold
 * the ids looked up here, because the setters find children by id on each call. Progress text
 * changes are handed to ProgressTextHelper together with this view.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.threadexternallibraries.widget.IndicatorSeekBar;

import java.util.ArrayList;

import org.talberia.backbone.R;

public class ScaleHorizontalView extends RelativeLayout implements IScaleView {

    private IndicatorSeekBar seekBar;
    private TextView tvProgress;


    /**
     * Always inflates the standard layout.
     */
    public ScaleHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.rsb_horizontal_scale_view, this, true);
        seekBar = findViewById(R.id.indicator_seekbar);
        tvProgress = findViewById(R.id.tvProgress);
        setFilterTouchesWhenObscured(true);
    }

    /**
     * extended picks the feedback layout, otherwise the standard one.
     */
    public ScaleHorizontalView(Context context, AttributeSet attrs, boolean extended) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (extended)
            li.inflate(R.layout.rsb_horizontal_scale_view_feedback, this, true);
        else
            li.inflate(R.layout.rsb_horizontal_scale_view, this, true);

        seekBar = findViewById(R.id.indicator_seekbar);
        tvProgress = findViewById(R.id.tvProgress);
        setFilterTouchesWhenObscured(true);
    }

    /**
     * Uses the caller's inflater; here extended picks the newscale layout, not the feedback one.
     */
    public ScaleHorizontalView(Context context, AttributeSet attrs , LayoutInflater li, boolean extended) {
        super(context, attrs);
        if (extended)
            li.inflate(R.layout.rsb_horizontal_scale_view_newscale, this, true);
        else
            li.inflate(R.layout.rsb_horizontal_scale_view, this, true);

        seekBar = findViewById(R.id.indicator_seekbar);
        tvProgress = findViewById(R.id.tvProgress);
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public IndicatorSeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public TextView getProgressText() {
        return tvProgress;
    }

    @Override
    public void setIntervalLabels(ArrayList<String> tick_labels) {
        // Hands the labels to the seek bar as an array, in list order.
        seekBar.customTickTexts(tick_labels.toArray(new String[]{}));
    }

    @Override
    public void setIntervals(int min, int max, int intervals) {
        // A count below 0 or above 50 falls back to 2; for example 60 becomes 2, while 0 and 50
        // pass through unchanged.
        if (intervals < 0 || intervals > 50) {
            intervals = 2;
        }
        seekBar.setMin(min);
        seekBar.setMax(max);
        seekBar.setTickCount(intervals);
    }

    @Override
    public void setProgressText(String text){
        ProgressTextHelper.setProgressText(this, text);
    }

    @Override
    public void setProgressTextVisibility(int visibility) {
        ProgressTextHelper.setProgressTextVisibility(this, visibility);
    }

    @Override
    public void setMinMaxLabels(String min, String max) {
        TextView minValueView = findViewById(R.id.tvMinLabel);
        // String.valueOf turns a null into the text "null", and Html.fromHtml renders any markup
        // in the label as styled text.
        Applanga.setText(minValueView,Html.fromHtml(String.valueOf(min)));
        TextView maxValueView = findViewById(R.id.tvMaxLabel);
        Applanga.setText(maxValueView,Html.fromHtml(String.valueOf(max)));
    }

    @Override
    public void setMinMaxValues(String min, String max) {
        TextView minValueView = findViewById(R.id.tvMinValue);
        // Same rendering as the labels, but into the value views under the bar.
        Applanga.setText(minValueView,Html.fromHtml(String.valueOf(min)));
        TextView maxValueView = findViewById(R.id.tvMaxValue);
        Applanga.setText(maxValueView,Html.fromHtml(String.valueOf(max)));
    }

    @Override
    public void setVisibilty(String min, String max) {
        // Forces two ticks, hides the normal min/max labels with INVISIBLE so they keep their
        // space, and shows the given texts in the separate VAS label views instead.
        seekBar.setTickCount(2);
        findViewById(R.id.tvMinLabel).setVisibility(View.INVISIBLE);
        findViewById(R.id.tvMaxLabel).setVisibility(View.INVISIBLE);
        TextView minLabelView = findViewById(R.id.tvVASMinLable);
        Applanga.setText(minLabelView,Html.fromHtml(String.valueOf(min)));
        TextView maxLabelView = findViewById(R.id.tvVasMaxLable);
        Applanga.setText(maxLabelView,Html.fromHtml(String.valueOf(max)));
    }
}
