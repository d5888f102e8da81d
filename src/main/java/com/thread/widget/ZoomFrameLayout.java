/*
 * Feeds every touch to a scale detector that exists only after enableZoom, and scales each child
 * to one running zoom factor.
 */
package com.thread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/** A FrameLayout whose content can be pinch-zoomed (1x to 4x) once zoom is enabled. */
public class ZoomFrameLayout extends FrameLayout {

    private ScaleGestureDetector detector;
    /**
     * Running zoom factor shared by all children; it carries over from one pinch gesture to the
     * next.
     */
    private float scale = 1f;

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableZoom(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Multiplies in each gesture step and clamps the result: at 3.0 a step of 1.5
                // gives 4.5, which is kept at 4.
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Scaling happens around each child's pivot, its centre by default, and
                    // changes only drawing, not layout.
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (detector != null) {
            detector.onTouchEvent(event);
        }
        // The detector only watches events; children still receive every event through super.
        return super.dispatchTouchEvent(event);
    }
}
