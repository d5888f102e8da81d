/*
 * Checks which keystrokes the 1–100 range filter lets into a numeric field. Each case builds the
 * text the field would hold after the edit and reads the filter's answer. Under the Android
 * InputFilter contract, null keeps the typed text as it is and "" drops it.
 */
package com.thread.TURBO.ui.layout.skintracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberRangeInputFilterTest {

    /**
     * Types all of typed into field as an insertion at position at (dstart equals dend), so
     * nothing in the field is replaced.
     */
    private static CharSequence type(NumberRangeInputFilter filter, String typed, String field, int at) {
        return filter.filter(typed, 0, typed.length(), new SpannedString(field), at, at);
    }

    @Test
    public void keepsTypingThatStaysInRangeAndDropsTheRest() {
        // The bounds are given as strings.
        NumberRangeInputFilter filter = new NumberRangeInputFilter("1", "100");
        // "5" with "0" appended gives 50, inside 1..100, so the edit is kept.
        assertNull(type(filter, "0", "5", 1));
        // "10" with "00" appended gives 1000, above 100, so it is dropped.
        assertEquals("", type(filter, "00", "10", 2));
        assertEquals("", type(filter, "x", "5", 1));
        // "00" with "1" typed in front gives 100, the upper bound itself, so it is kept.
        assertNull(type(filter, "1", "00", 0));
    }

    @Test
    public void boundsAreInclusiveInEitherOrder() {
        // The lower bound is given second here. The checks below show the filter still accepts
        // both ends and refuses values outside them.
        NumberRangeInputFilter reversed = new NumberRangeInputFilter("100", "1");
        assertNull(type(reversed, "100", "", 0));
        assertNull(type(reversed, "1", "", 0));
        assertEquals("", type(reversed, "0", "", 0));
    }

    @Test
    public void replacingASelectionChecksTheResult() {
        NumberRangeInputFilter filter = new NumberRangeInputFilter("1", "100");
        // "99" with its first digit replaced by "5" gives 59
        assertNull(filter.filter("5", 0, 1, new SpannedString("99"), 0, 1));
        // "55" with both digits replaced by "500" gives 500
        assertEquals("", filter.filter("500", 0, 3, new SpannedString("55"), 0, 2));
    }
}
