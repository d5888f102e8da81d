/*
 * Assigns the three views used by StartPefTestStepLayout from the inflated test layout by resource
 * ID. Each lookup is required, so a missing view or a view of the wrong type throws at bind time
 * rather than leaving a null field.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class StartPefTestStepLayout_ViewBinding implements Unbinder {
    @Override
    public void unbind() {
    }
    public StartPefTestStepLayout_ViewBinding(StartPefTestStepLayout target, View source) {
        target.imgActual = Utils.findRequiredViewAsType(source, R.id.imgActual, "field 'imgActual'", ImageView.class);
        target.imgTarget = Utils.findRequiredViewAsType(source, R.id.imgTarget, "field 'imgTarget'", ImageView.class);
        target.mBlow = Utils.findRequiredViewAsType(source, R.id.blow, "field 'mBlow'", TextView.class);
    }
}
