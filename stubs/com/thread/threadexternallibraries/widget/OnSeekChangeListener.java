// Stand-in for the IndicatorSeekBar library's listener (see IndicatorSeekBar.java).
package com.thread.threadexternallibraries.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
