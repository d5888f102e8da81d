package com.thread.TURBO.dashboard;

import android.view.View;

/** Shows the explanation overlay of one dashboard card, anchored at the card's info icon. */
public interface DashboardOverlayConsumer {

    void showOverlay(View anchorView, OverlayType type);

    /** The dashboard cards that have an explanation. */
    enum OverlayType {
        OVERALL_PROGRESS,
        TODAYS_ACTIVITY,
        MILESTONE
    }
}
