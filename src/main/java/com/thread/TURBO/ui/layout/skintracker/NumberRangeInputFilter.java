package com.thread.TURBO.ui.layout.skintracker;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * {@link InputFilter} responsible for number range validation
 */
public class NumberRangeInputFilter implements InputFilter {


    private int minValue;
    private int maxValue;

    /**
     *
     * @param minValue minimum allowed value
     * @param maxValue maximum allowed value
     */
    public NumberRangeInputFilter(String minValue, String maxValue) {
        // Non-numeric bounds throw NumberFormatException here, at construction.
        this.minValue =Integer.parseInt(minValue);
        this.maxValue = Integer.parseInt(maxValue);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // remove the replaced range, then insert the new text at the cursor
            String originalValue = dest.toString().substring(0,dstart)+dest.toString().substring(dend,dest.toString().length());

            // Example with range 1–100: "5" plus "0" at the end gives 50, accepted; "10" plus "00"
            // gives 1000, rejected.
            int input = Integer.parseInt(originalValue.substring(0, dstart) + source.toString() + originalValue.substring(dstart, originalValue.length()));
            if (isInRange(minValue, maxValue, input)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
        }
        // Returning "" drops the inserted text. A pure deletion already has empty source text, so
        // deletions are never blocked.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds are inclusive and may be given in either order: (1, 100) and (100, 1) both accept
        // 50.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
