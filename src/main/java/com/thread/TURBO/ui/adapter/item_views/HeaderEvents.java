/*
 * Binds the "go back" row of the schedule list. Each tap emits a fresh CalendarToggleState on a
 * PublishSubject that callers reach through getHeaderClicks.
 */
package com.thread.TURBO.ui.adapter.item_views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.R;

import adapters.BinderRecyclerAdapter;
import app.schedule2.ScheduleViewType;
import items.BaseItem;
import rx.Observable;
import rx.subjects.PublishSubject;

/** Binds the "go back" row under another day's list; a tap asks for the list to be shown again. */
public class HeaderEvents extends BaseItem<ScheduleViewType, RecyclerView.ViewHolder> {

    /**
     * One subject per HeaderEvents, shared by every row it binds. Being a PublishSubject, it
     * reaches only those subscribed at the time of the tap.
     */
    private final PublishSubject<CalendarItem.CalendarToggleState> headerClicks = PublishSubject.create();

    public Observable<CalendarItem.CalendarToggleState> getHeaderClicks() {
        return headerClicks;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the row view.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public int getItemLayoutId(BinderRecyclerAdapter adapter) {
        return R.layout.layout_go_back;
    }

    @Override
    public void bindViewHolder(BinderRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position, ScheduleViewType item) {
        holder.itemView.setOnClickListener(v -> {
            // Each tap sends a new state that is selected but not visible.
            CalendarItem.CalendarToggleState state = new CalendarItem.CalendarToggleState();
            state.setSelected(true);
            state.setVisible(false);
            headerClicks.onNext(state);
        });
    }
}
