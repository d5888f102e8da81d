/*
 * Prompts the user to photograph lesions for the body area chosen earlier, which is read as the
 * first entry of Util.getPrefs(). Three known English area names are replaced with localized
 * strings. The resulting area is shown in the label and stored in the result under area. A static
 * flag on ViewTaskActivity records a help request: initialize sets it to false and the help link
 * sets it to true. Next saves with the result, while the help link saves with null.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ResourceColors;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class PhotographPsoriasisLayoutSkinTracker extends RelativeLayout implements StepLayout,View.OnClickListener {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    TextView lesionsLabel;

    public PhotographPsoriasisLayoutSkinTracker(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step=step;
        ViewTaskActivity.skintrackerhelp = false;
        if (result == null) {
            result = new StepResult<>(step);
        }
        this.result = result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_photograph_psoriasis, this, true);
        lesionsLabel = findViewById(R.id.tv_choose_lesions);
        // Needs at least one stored preference, with a String as its first entry. On an empty list
        // get(0) throws.
        String area = (String) Util.getPrefs().get(0);

        // Each match ignores case, and an area matching none of the three names is kept exactly as
        // stored. For example, "upper BODY and neck" becomes the localized upper-body string.
        if (area.equalsIgnoreCase("Upper body and neck")) {
            area = (ResourceColors.getString(R.string.psoriasis_upper_body));
        }

        if (area.equalsIgnoreCase("Shoulders, arms and hands")) {
            area = (ResourceColors.getString(R.string.psoriasis_shoulders_arms));
        }

        if (area.equalsIgnoreCase("Lower body, legs and feet")) {
            area = (ResourceColors.getString(R.string.psoriasis_lower_body));
        }
        // The area is lower-cased before it is inserted into the label's format string.
        Applanga.setText(lesionsLabel, Applanga.getString(getResources(), R.string.android_lesions_of_psoriasis, (area.toLowerCase())));
        // The area is stored after replacement, so the result holds the localized name rather than
        // the stored English one.
        this.result.setResultForIdentifier("area", area);
        TextView textView = findViewById(R.id.tv_how_take_photos);
        Button nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the save call, so it is already true when the callback
                // runs.
                ViewTaskActivity.skintrackerhelp = true;
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step,null);
            }
        });
    }


    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // After saving, back returns false so the host still performs the navigation.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void onClick(View view) {

            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
