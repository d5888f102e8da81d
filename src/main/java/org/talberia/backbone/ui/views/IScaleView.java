package org.talberia.backbone.ui.views;

import android.widget.TextView;

import com.thread.threadexternallibraries.widget.IndicatorSeekBar;

import java.util.ArrayList;

/** A seek-bar scale question: intervals, labels, and the progress text. */
public interface IScaleView {
    IndicatorSeekBar getSeekBar();

    /** null where the progress is not a TextView. */
    TextView getProgressText();

    void setIntervalLabels(ArrayList<String> labels);

    void setIntervals(int min, int max, int intervals);

    void setProgressText(String text);

    void setProgressTextVisibility(int visibility);

    void setMinMaxLabels(String min, String max);

    void setMinMaxValues(String min, String max);

    void setVisibilty(String min, String max);
}
