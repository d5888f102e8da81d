/*
 * Vertical slider scale behind the same IScaleView contract. A constructor inflates the standard
 * or newscale layout, caches the seek bar, the web view that shows progress and the min/max label
 * views, and fills those labels with default strings. Progress text and tick labels are rendered
 * as HTML in web views rather than text views. setIntervalLabels builds one web view per label
 * beside the bar and then widens or narrows the scale column through a ConstraintSet according to
 * the longest label, so the layout must hold the container, labelContainer and scaleContainer ids.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.applanga.android.Applanga;
import com.thread.threadexternallibraries.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.Collections;

import org.talberia.backbone.R;

public class ScaleVerticalView extends RelativeLayout implements IScaleView {
    private IndicatorSeekBar seekBar;
    /**
     * A web view rather than a TextView, which is why getProgressText has nothing to hand out.
     */
    private LocalWebView tvProgress;
    public TextView tvMinLabel;
    public TextView tvMaxLabel;

    public ScaleVerticalView(Context context, AttributeSet attrs ) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.rsb_vertical_scale_view, this, true);
        seekBar = findViewById(R.id.indicator_seekbar);
        tvProgress = findViewById(R.id.tvProgress);
        tvMaxLabel = findViewById(R.id.tvMaxLabel);
        tvMinLabel = findViewById(R.id.tvMinLabel);
        Applanga.setText(tvMaxLabel,Applanga.getString(getResources(), R.string.rsb_max));
        Applanga.setText(tvMinLabel,Applanga.getString(getResources(), R.string.rsb_min));
        setFilterTouchesWhenObscured(true);
    }

    /**
     * hidetxtprogress hides the progress view with INVISIBLE, so it keeps its space; extended
     * selects the newscale layout.
     */
    public ScaleVerticalView(Context context, AttributeSet attrs , LayoutInflater li, boolean hidetxtprogress, boolean extended) {
        super(context, attrs);
        if (extended)
            li.inflate(R.layout.rsb_vertical_scale_view_newscale, this, true);
        else
            li.inflate(R.layout.rsb_vertical_scale_view, this, true);
        seekBar = findViewById(R.id.indicator_seekbar);
        tvProgress = findViewById(R.id.tvProgress);
        tvMaxLabel = findViewById(R.id.tvMaxLabel);
        tvMinLabel = findViewById(R.id.tvMinLabel);
        Applanga.setText(tvMaxLabel,Applanga.getString(getResources(), R.string.rsb_max));
        Applanga.setText(tvMinLabel,Applanga.getString(getResources(), R.string.rsb_min));
        setFilterTouchesWhenObscured(true);

        if(hidetxtprogress)
            tvProgress.setVisibility(View.INVISIBLE);
    }
    @Override
    public IndicatorSeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public TextView getProgressText() {
        // Callers get null here; progress is driven only through setProgressText and
        // setProgressTextVisibility.
        return null;
    }
    @Override
    public void setIntervalLabels(ArrayList<String> tick_labels) {
        // A null list leaves the current labels untouched.
        if (tick_labels == null) return;

        // Reverses the caller's list in place so its last label is drawn at the top; the caller
        // sees the reversed order afterwards.
        Collections.reverse(tick_labels);

        LinearLayout container = findViewById(R.id.labelContainer);
        // Clearing first keeps repeated calls from stacking labels, and the min/max label views
        // are then set GONE because the tick labels take their place.
        container.removeAllViews();
        findViewById(R.id.tvMinLabel).setVisibility(GONE);
        findViewById(R.id.tvMaxLabel).setVisibility(GONE);
        int maxLengthString = 0;
        for (int i = 0; i < tick_labels.size(); i++) {
            String label = tick_labels.get(i);
            WebView webView = new LocalWebView(getContext());

            // Every frame gets weight 1, so the labels share the container's space equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f);
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Pins the first label to the top of its frame and the last to the bottom so they line
            // up with the ends of the bar; a single label counts as first and goes to the top.
            if (i == 0)
                params.gravity = Gravity.TOP;
            else if (i == tick_labels.size() - 1)
                params.gravity = Gravity.BOTTOM;
            else
                params.gravity = Gravity.CENTER;

            webView.setLayoutParams(params); 
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            frameLayout.addView(webView);
            webView.loadDataWithBaseURL("", label, "text/html", "utf-8", "");

            container.addView(frameLayout);
            // Measures the label as plain text, so markup does not count toward the width
            // calculation.
            String parsed = Html.fromHtml(label).toString();
            if (parsed.length() > maxLengthString) {
                maxLengthString = parsed.length();
            }
        }

        int textSize = 12;
        int maxWidth = 144;
        // Half of 144 divided by the longest label's length times 12; for 30 characters that is 72
        // / 360 = 0.2.
        float weight = (((float)maxWidth/2.0f)/(float)(maxLengthString*textSize)); 
        // Keeps the weight within 0.1 to 0.5: 6 characters give 1.0 and become 0.5, 100 characters
        // give 0.06 and become 0.1; with no labels or only empty ones the float division by zero
        // yields infinity, which becomes 0.5.
        if (weight > 0.5f) {
            weight = 0.5f;
            weight = Math.min(weight, 0.5f);
        } else {
            weight = Math.max(0.1f, weight);
        }

        ConstraintLayout cs = findViewById(R.id.container);
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloned from the current layout so that applying it changes only the scale column's
        // horizontal weight.
        constraintSet.clone(cs);
        constraintSet.setHorizontalWeight(R.id.scaleContainer, weight);
        constraintSet.applyTo(cs);

    }

    @Override
    public void setIntervals(int min, int max, int intervals) {
        // Same fallback as the horizontal scale: a count outside 0 to 50 becomes 2.
        if (intervals < 0 || intervals > 50)
            intervals = 2;
        seekBar.setMin(min);
        seekBar.setMax(max);
        seekBar.setTickCount(intervals);
    }

    @Override
    public void setMinMaxLabels(String min, String max) {
        TextView minValueView = findViewById(R.id.tvMinLabel);
        Applanga.setText(minValueView,Html.fromHtml(String.valueOf(min)));
        TextView maxValueView = findViewById(R.id.tvMaxLabel);
        Applanga.setText(maxValueView,Html.fromHtml(String.valueOf(max)));
    }

    @Override
    public void setProgressText(String text) {
        // Wraps the text in a body with no margin and centred text before loading it as HTML into
        // the web view.
        text="<body style=\"margin:0 auto;text-align:center;\">" + text + "</body>";
        tvProgress.loadDataWithBaseURL("", text, "text/html", "utf-8", "");
    }

    @Override
    public void setProgressTextVisibility(int visibility) {
        tvProgress.setVisibility(visibility);
    }

    @Override
    public void setMinMaxValues(String min, String max) {
        TextView minValueView = findViewById(R.id.tvMinValue);
        Applanga.setText(minValueView,Html.fromHtml(String.valueOf(min)));
        TextView maxValueView = findViewById(R.id.tvMaxValue);
        Applanga.setText(maxValueView,Html.fromHtml(String.valueOf(max)));
    }

    @Override
    public void setVisibilty(String min, String max) {
        // Unlike the horizontal scale, writes the texts into the min/max value views and hides the
        // progress view as well as the min/max labels, all with INVISIBLE so they keep their
        // space.
        seekBar.setTickCount(2);

        TextView minValueView = findViewById(R.id.tvMinValue);
        Applanga.setText(minValueView,Html.fromHtml(String.valueOf(min)));
        TextView maxValueView = findViewById(R.id.tvMaxValue);
        Applanga.setText(maxValueView,Html.fromHtml(String.valueOf(max)));
        findViewById(R.id.tvMinLabel).setVisibility(View.INVISIBLE);
        findViewById(R.id.tvMaxLabel).setVisibility(View.INVISIBLE);
        findViewById(R.id.tvProgress).setVisibility(View.INVISIBLE);
    }
}
