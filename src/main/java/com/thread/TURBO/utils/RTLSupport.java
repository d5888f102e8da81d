package com.thread.TURBO.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RTLSupport {

    public enum ViewType { IMAGE_SOURCE, RIGHT_DRAWABLE }

    /** In right-to-left layouts, shows the mirrored drawable as the image or as the text's end drawable. */
    public static void setUIChangesForRTLLanguages(Context context, View view, int drawable, ViewType type) {
        if (context.getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            return;
        }
        if (type == ViewType.IMAGE_SOURCE) {
            ((ImageView) view).setImageResource(drawable);
        } else {
            ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawable, 0);
        }
    }
}
