/*
 * Assigns the six views used by ThankYouStepLayout from the inflated thank-you layout, matching
 * each field to its resource ID. Each lookup is required, so a view that is missing from the
 * layout, or that has another type, throws an exception during binding instead of leaving the
 * field null.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class ThankYouStepLayout_ViewBinding implements Unbinder {
    @Override
    public void unbind() {
    }

    /**
     * All fields are assigned in this constructor, so they are ready as soon as ButterKnife.bind
     * returns.
     */
    public ThankYouStepLayout_ViewBinding(ThankYouStepLayout target, View source) {

        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
        target.mDone = Utils.findRequiredViewAsType(source, R.id.btDone, "field 'mDone'", Button.class);
        target.mCopyright = Utils.findRequiredViewAsType(source, R.id.copyrightText, "field 'mCopyright'", TextView.class);
        target.tvBody = Utils.findRequiredViewAsType(source, R.id.tv_body,"field 'tvBody'", TextView.class);
        target.ivCustom = Utils.findRequiredViewAsType(source, R.id.ivCustom, "field 'ivCustom'", ImageView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    }
}
