package org.talberia.backbone.ui.callbacks;

/** Implemented by the activity hosting the telehealth steps. */
public interface TelehealthActivityCallback {
    void openDialer(String number);
}
