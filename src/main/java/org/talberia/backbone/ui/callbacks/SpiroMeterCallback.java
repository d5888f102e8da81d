package org.talberia.backbone.ui.callbacks;

import android.os.Handler;

/** Implemented by the activity hosting the spirometer steps. */
public interface SpiroMeterCallback {
    void registerEvent(Object subscriber);

    void unRegisterEvent(Object subscriber);

    Handler getHandler();
}
