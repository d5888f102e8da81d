/*
 * Four check boxes record where the psoriasis is, and the "none" box and the area boxes clear one
 * another. Next gathers the checked labels in a fixed order. With at least one label it writes
 * them three ways: through Util.setPrefs, as boolean flags in the "psoriasisArea" preferences, and
 * in the step result under "areas", where initialize reads them back to restore the boxes. With
 * nothing checked it only shows an error dialog.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import java.util.ArrayList;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * The body areas with psoriasis. Stores the chosen English labels, in body order, as the areas
 * still to photograph (Util prefs), and the choices as the "psoriasisArea" flags. "I don't have
 * any psoriasis right now" excludes the others; Next needs one choice.
 */
public class PsoriasisAreaLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {
    /**
     * These exact strings are what gets saved and what restoring compares against, so changing one
     * stops earlier answers from restoring.
     */
    static final String UPPER = "Upper body and neck";
    static final String SHOULDERS = "Shoulders, arms and hands";
    static final String LOWER = "Lower body, legs and feet";
    static final String NONE = "I don't have any psoriasis right now";

    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private CheckBox upper;
    private CheckBox shoulders;
    private CheckBox lower;
    private CheckBox none;

    public PsoriasisAreaLayoutSkinTracker(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Reusing the earlier result lets the boxes show the answer given before.
        this.result = result != null ? result : new StepResult<>(step);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_psoriasis_area, this, true);
        upper = findViewById(R.id.checkbox_upper);
        shoulders = findViewById(R.id.checkbox_shoulders);
        lower = findViewById(R.id.checkbox_lower);
        none = findViewById(R.id.checkbox_no_psoriasis);
        // The boxes are restored only if the result holds an ArrayList under "areas"; otherwise
        // all start unchecked.
        Object chosen = this.result.getResultForIdentifier("areas");
        if (chosen instanceof ArrayList) {
            ArrayList<?> areas = (ArrayList<?>) chosen;
            upper.setChecked(areas.contains(UPPER));
            shoulders.setChecked(areas.contains(SHOULDERS));
            lower.setChecked(areas.contains(LOWER));
            none.setChecked(areas.contains(NONE));
        }
        // Click listeners run after the box has toggled, so checking or unchecking any area clears
        // "none".
        upper.setOnClickListener(v -> none.setChecked(false));
        shoulders.setOnClickListener(v -> none.setChecked(false));
        lower.setOnClickListener(v -> none.setChecked(false));
        none.setOnClickListener(v -> {
            // Only checking "none" clears the areas; unchecking it leaves them as they are.
            if (none.isChecked()) {
                upper.setChecked(false);
                shoulders.setChecked(false);
                lower.setChecked(false);
            }
        });
        Button next = findViewById(R.id.next_btn);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Labels are added in body order, not click order: with lower and upper checked the list
        // is [UPPER, LOWER].
        ArrayList<String> areas = new ArrayList<>();
        if (upper.isChecked()) areas.add(UPPER);
        if (shoulders.isChecked()) areas.add(SHOULDERS);
        if (lower.isChecked()) areas.add(LOWER);
        if (none.isChecked()) areas.add(NONE);
        // With nothing checked, nothing is saved and the step does not advance.
        if (areas.isEmpty()) {
            Applanga.setNegativeButton(Applanga.setTitle(new AlertDialog.Builder(getContext(), R.style.my_dialog),
                    Applanga.getString(getResources(), R.string.error_select_answer)),
                    Applanga.getString(getResources(), R.string.okay), null).create().show();
            return;
        }
        Util.setPrefs(areas);
        // apply() writes the flags to disk in the background, but later reads in the same process
        // already see them.
        SharedPreferences.Editor flags = getContext().getSharedPreferences("psoriasisArea", Context.MODE_PRIVATE).edit();
        flags.putBoolean("Upper_Checkbox", upper.isChecked())
                .putBoolean("Shoulder_Checkbox", shoulders.isChecked())
                .putBoolean("Lower_Checkbox", lower.isChecked())
                .putBoolean("No_Psoriasis_Checkbox", none.isChecked())
                .apply();
        // The same list is kept in the result so coming back to this step restores the boxes.
        result.setResultForIdentifier("areas", areas);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves the result as it stood after the last Next, not the current boxes, and
        // returns false so the event is not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
