package com.thread.TURBO.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Turns the arrows of list rows around when the layout runs right to left. */
public class RTLSupport {

    public enum ViewType {
        /** The arrow is the image of an ImageView. */
        IMAGE_SOURCE,
        /** The arrow is the end drawable of a TextView. */
        RIGHT_DRAWABLE
    }

    public static void setUIChangesForRTLLanguages(Context context, View view, int rtlDrawable, ViewType type) {
        if (view == null || context.getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            return;
        }
        if (type == ViewType.IMAGE_SOURCE) {
            ((ImageView) view).setImageResource(rtlDrawable);
        } else {
            ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rtlDrawable, 0);
        }
    }
}
