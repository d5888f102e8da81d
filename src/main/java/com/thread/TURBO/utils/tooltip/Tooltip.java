/*
 * Wraps an inflated content layout in a full-screen, padded FrameLayout and shows it in a
 * PopupWindow laid over the anchor view's window at the builder's gravity. The Builder only
 * collects settings; build inflates the content and wires the touch handling at once, so the
 * content layout must be set before build, while show may come later. The frame dims the screen
 * unless the overlay is transparent, and the two touch flags decide which taps dismiss the popup.
 */
package com.thread.TURBO.utils.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup with an explanation shown over an anchor view, built from a content layout. Modal
 * tooltips take every touch while shown; taps inside dismiss it when asked, taps outside when
 * asked.
 */
public class Tooltip {

    private final Builder builder;
    private final PopupWindow popup;
    private final View contentView;

    private Tooltip(Builder builder) {
        this.builder = builder;
        FrameLayout frame = new FrameLayout(builder.context);
        // The margin is padding in pixels around the content; taps landing in it reach the frame,
        // not the content.
        frame.setPadding(builder.margin, builder.margin, builder.margin, builder.margin);
        // Inflated with the frame as parent so it gets FrameLayout layout params, but attached
        // only by the next line; a layout id left at 0 makes inflation fail here.
        contentView = LayoutInflater.from(builder.context).inflate(builder.contentLayout, frame, false);
        frame.addView(contentView);
        if (!builder.transparentOverlay) {
            // Alpha 0x99 is 153 of 255, about 60% black over the whole screen.
            frame.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        }
        // Full screen in both directions; modal is passed as the focusable flag, so a modal
        // tooltip also takes key events such as back.
        popup = new PopupWindow(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, builder.modal);
        // PopupWindow uses a background drawable to handle outside touches on older platform
        // versions; a transparent one keeps the frame's own look.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) {
            contentView.setOnClickListener(v -> dismiss());
        } else {
            // Making the content clickable lets it consume taps, which would otherwise fall
            // through to the frame and dismiss the tooltip when outside dismissal is on.
            contentView.setClickable(true);
        }
        if (builder.dismissOnOutsideTouch) {
            // The frame fills the screen, so a tap anywhere outside the content lands on this
            // listener.
            frame.setOnClickListener(v -> dismiss());
        }
    }

    public <T extends View> T findViewById(int id) {
        // Searches only the inflated content, not the frame, for example to fill the text view
        // before show.
        return contentView.findViewById(id);
    }

    public void show() {
        // Posting waits until the anchor has been laid out; anchorView must be set, and without a
        // window token showAtLocation would throw, so a detached anchor simply shows nothing.
        builder.anchorView.post(() -> {
            if (builder.anchorView.getWindowToken() != null) {
                // Offsets of 0 leave the position to the gravity alone within the window.
                popup.showAtLocation(builder.anchorView, builder.gravity, 0, 0);
            }
        });
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        // Dismissing a popup that is not showing does nothing.
        popup.dismiss();
    }

    /**
     * Fields start at Java defaults: no gravity, no margin and every flag false, so a tooltip
     * built with only contentView is non-modal, dimmed and closed by no tap.
     */
    public static class Builder {
        private final Context context;
        private View anchorView;
        private int gravity;
        private boolean dismissOnInsideTouch;
        private boolean dismissOnOutsideTouch;
        private boolean modal;
        private boolean showArrow;
        private int margin;
        private int contentLayout;
        private int textViewId;
        private boolean transparentOverlay;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        /** No arrow is drawn; the callers ask for none. */
        public Builder showArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        /** The content layout and the id of its text view. */
        public Builder contentView(int layoutRes, int textViewId) {
            this.contentLayout = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        public Builder transparentOverlay(boolean transparent) {
            this.transparentOverlay = transparent;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
