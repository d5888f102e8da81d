/*
 * Finds the done button by id and assigns it to the fragment. A missing view, or one that is not a
 * Button, fails construction, and unbind leaves the field set.
 */
package com.thread.TURBO.ui.fragment.thankyou;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class ThankYouFragment_ViewBinding implements Unbinder {
    public ThankYouFragment_ViewBinding(ThankYouFragment t, View source) {
        t.mBtDone = Utils.findRequiredViewAsType(source, R.id.btDone, "field 'mBtDone'",
                Button.class);
    }

    @Override
    public void unbind() {
    }
}
