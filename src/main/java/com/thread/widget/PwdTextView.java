package com.thread.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.thread.TURBO.R;

/** A password rule line: green when met, red when not, grey before any input. */
public class PwdTextView extends AppCompatTextView {

    public PwdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(boolean valid) {
        setTextColor(valid ? ContextCompat.getColor(getContext(), R.color.colorAccent) : 0xFFC62828);
    }

    public void setGrayCheck() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
    }
}
