/*
 * Builds its single button in code: initButtons must run before any other method, because until
 * then the button field is null. The button stays hidden until setNextButtonVisible, and
 * setNextActionViewEnabled switches its enabled state and its colors together.
 */
package com.thread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thread.TURBO.R;

/** A bar with one "next" button. */
public class DocumentSubmitBar extends LinearLayout {

    private TextView nextButton;

    public DocumentSubmitBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initButtons() {
        // Clears earlier children, so calling this again replaces the button instead of adding a
        // second one.
        removeAllViews();
        nextButton = new TextView(getContext());
        nextButton.setGravity(Gravity.CENTER);
        // 48 dp converted to pixels, so at density 2.0 the minimum height is 96 px.
        nextButton.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        nextButton.setVisibility(GONE);
        // Width 0 with weight 1 makes the button fill the whole width of the bar.
        addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Restores the active colors only; the enabled flag is left as it was.
     */
    public void resetButtonStyles() {
        nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        nextButton.setBackgroundResource(R.drawable.invitation_buttons_active);
    }

    public void setNextButtonVisible() {
        nextButton.setVisibility(VISIBLE);
    }

    public void setNextActionViewEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        nextButton.setBackgroundResource(enabled ? R.drawable.invitation_buttons_active : R.drawable.invitation_buttons_inactive);
        nextButton.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.white : R.color.warm_grey));
    }

    public void setNextButtonTitle(String title) {
        nextButton.setText(title);
    }

    public View getNextActionView() {
        return nextButton;
    }
}
