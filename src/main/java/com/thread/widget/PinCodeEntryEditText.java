/*
 * Adds no behavior of its own to AppCompatEditText; it only supplies the constructor that layout
 * inflation calls with XML attributes.
 */
package com.thread.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The field for a verification code. */
public class PinCodeEntryEditText extends AppCompatEditText {

    public PinCodeEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
