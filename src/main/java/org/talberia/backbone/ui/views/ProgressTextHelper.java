/*
 * Shared bodies for IScaleView implementations whose progress may not be a TextView; both methods
 * do nothing when getProgressText returns null, so callers need not check.
 */
package org.talberia.backbone.ui.views;

import android.widget.TextView;

/** Writes to a scale's progress TextView, if it has one. */
class ProgressTextHelper {

    static void setProgressText(IScaleView view, String text) {
        TextView progressText = view.getProgressText();
        if (progressText != null) {
            progressText.setText(text);
        }
    }

    static void setProgressTextVisibility(IScaleView view, int visibility) {
        TextView progressText = view.getProgressText();
        if (progressText != null) {
            progressText.setVisibility(visibility);
        }
    }
}
