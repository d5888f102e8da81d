/*
 * Ends the target-lesion flow on a screen with a single Next button. When the user moves on, it
 * copies the current lesion's outline path into the OUTLINE_PATH preference, and the photo step
 * reads that preference back to overlay the outline on its camera preview. Going back instead
 * marks the lesion's local path with the "noImagePath" marker, so the upload step skips uploading
 * and only shows its status text.
 */
package com.thread.TURBO.ui.layout.targetlesion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

public class CompleteLayoutTargetLesion extends RelativeLayout implements StepLayout, View.OnClickListener {

    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;

    public CompleteLayoutTargetLesion(Context context) {
        super(context);
    }

    public CompleteLayoutTargetLesion(Context context, AttributeSet set) {
        super(context, set);
    }

    public CompleteLayoutTargetLesion(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Keeps a result to hand back on Back; a fresh empty one is made when the host passes
        // null.
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_tracker_lesion_complete, this, true);

        Button nextButton = findViewById(R.id.next_btnfinal);
        nextButton.setOnClickListener(this);
    }

    @Override
    public boolean isBackEventConsumed() {
        MainApp.studyManager.setTargetLesionLocalPath("noImagePath");
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        // Reports the back event as not consumed after asking the host to save and move back.
        return false;
    }

    @Override
    public void onClick(View view) {
        String outlinePath = MainApp.studyManager.getTargetLesion().outlinePath;

        // A null or empty outline path leaves the stored preference untouched, so the outline
        // written on an earlier pass stays in place.
        if (!TextUtils.isEmpty(outlinePath)) {
            PreferenceStore.put(PreferenceKeys.OUTLINE_PATH, outlinePath);
        }

        // Next saves no result for this step, unlike Back, which passes the kept result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, this.step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
