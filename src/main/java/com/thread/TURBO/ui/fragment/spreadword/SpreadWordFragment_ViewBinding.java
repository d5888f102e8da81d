/*
 * Looks up the message text view and the options list by id in the inflated layout and stores them
 * on the fragment. A missing view, or one of the wrong type, makes construction fail. unbind does
 * nothing, so the fragment keeps both references.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class SpreadWordFragment_ViewBinding implements Unbinder {
    public SpreadWordFragment_ViewBinding(SpreadWordFragment t, View source) {
        t.message = Utils.findRequiredViewAsType(source, R.id.tv_spread_word_msg, "field 'message'",
                TextView.class);
        t.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_spread_word, "field 'recyclerView'",
                RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
