/*
 * Assigns the three views used by StartFvcTestStepLayout from the inflated test layout by resource
 * ID. Each lookup is required, so a missing view or a view of the wrong type throws at bind time
 * instead of leaving a null field.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class StartFvcTestStepLayout_ViewBinding implements Unbinder {
    @Override
    public void unbind() {
    }
    public StartFvcTestStepLayout_ViewBinding(StartFvcTestStepLayout target, View source) {
        target.imgActual = Utils.findRequiredViewAsType(source, R.id.imgActual, "field 'imgActual'", ImageView.class);
        target.imgTarget = Utils.findRequiredViewAsType(source, R.id.imgTarget, "field 'imgTarget'", ImageView.class);
        target.mBlowTv = Utils.findRequiredViewAsType(source, R.id.blow, "field 'mBlowTv'", TextView.class);
    }
}
