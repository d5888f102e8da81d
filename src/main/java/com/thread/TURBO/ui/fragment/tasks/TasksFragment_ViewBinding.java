/*
 * Looks up the task screen's name label, refresh layout, two frame containers and header by id,
 * assigns them to the fragment, and keeps the fragment as its target. unbind clears those fields
 * and the target so the views can be released. A second call returns at once because the target is
 * already null.
 */
package com.thread.TURBO.ui.fragment.tasks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class TasksFragment_ViewBinding implements Unbinder {
    private TasksFragment target;

    /**
     * Each lookup fails if its id is missing from the layout or the view found is not of the given
     * type.
     */
    public TasksFragment_ViewBinding(TasksFragment t, View source) {
        this.target = t;
        t.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        t.swipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeToRefresh'",
                SwipeRefreshLayout.class);
        t.thContainer = Utils.findRequiredViewAsType(source, R.id.thContainer, "field 'thContainer'",
                FrameLayout.class);
        t.calendarViewContainer = Utils.findRequiredViewAsType(source, R.id.calendarViewContainer, "field 'calendarViewContainer'",
                FrameLayout.class);
        t.itemHeader = Utils.findRequiredViewAsType(source, R.id.itemHeader, "field 'itemHeader'",
                RelativeLayout.class);
    }

    @Override
    public void unbind() {
        TasksFragment t = target;
        // Guards against repeat calls, because after the first call the target is null and the
        // fields are already cleared.
        if (t == null) return;
        target = null;
        t.tvName = null;
        t.swipeToRefresh = null;
        t.thContainer = null;
        t.calendarViewContainer = null;
        t.itemHeader = null;
    }
}
