/*
 * A two-button bar that inflates its own layout into itself. It exposes the positive button's
 * title and click action, and hands out the negative button as a plain view for the caller to set
 * up.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.talberia.backbone.R;

/** A bar at the bottom of a step with a negative and a positive action. */
public class SubmitBar extends LinearLayout {
    private final TextView positiveView;
    private final TextView negativeView;

    public SubmitBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated children to this bar, so the findViewById calls
        // below only work after this line.
        LayoutInflater.from(context).inflate(R.layout.rsb_layout_submit_bar, this, true);
        positiveView = findViewById(R.id.rsb_submit_bar_positive);
        negativeView = findViewById(R.id.rsb_submit_bar_negative);
    }

    public void setPositiveTitle(int title) {
        positiveView.setText(title);
    }

    public void setPositiveAction(View.OnClickListener action) {
        positiveView.setOnClickListener(action);
    }

    public View getNegativeActionView() {
        return negativeView;
    }
}
