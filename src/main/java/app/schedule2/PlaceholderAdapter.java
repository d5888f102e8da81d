/*
 * Schedule list row that inflates the round-bottom layout and binds no data, so each instance
 * shows that layout unchanged.
 */
package app.schedule2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.R;

import adapters.BinderRecyclerAdapter;

import items.BaseItem;

public class PlaceholderAdapter extends BaseItem<ScheduleViewType, PlaceholderAdapter.PlaceholderHolder> {

  @Override
  public PlaceholderHolder createViewHolder(View itemView) {
    return new PlaceholderHolder(itemView);
  }

  @Override
  public void bindViewHolder(BinderRecyclerAdapter adapter, PlaceholderHolder holder, int position, ScheduleViewType scheduleViewType) {
  }

  @Override
  public int getItemLayoutId(BinderRecyclerAdapter adapter) {
    return R.layout.layout_round_bottom;
  }

  /**
   * The holder keeps no view references, because binding sets nothing.
   */
  static class PlaceholderHolder extends RecyclerView.ViewHolder {
    PlaceholderHolder(View itemView) {
      super(itemView);
    }
  }
}
