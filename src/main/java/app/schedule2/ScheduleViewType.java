/*
 * Describes a kind of schedule row. Its layout type picks the row layout, and the enabled flag and
 * count are kept for callers to read.
 */
package app.schedule2;

import com.thread.TURBO.R;

import adapters.BinderRecyclerAdapter;

import items.BaseItemType;

public class ScheduleViewType extends BaseItemType {

  private int layoutType;
  private boolean enabled;
  private int count;

  public int getCount() {
    return count;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * This constructor leaves enabled false and count 0.
   */
  public ScheduleViewType(int type) {
    this.layoutType = type;
  }

  public ScheduleViewType(int type, boolean isEnabled, int count) {
    layoutType = type;
    enabled = isEnabled;
    this.count = count;
  }

  @Override
  public int getItemLayoutId(BinderRecyclerAdapter adapter) {
    // Type 2 maps to the round-bottom layout and type 3 to go-back; any other value, such as 1,
    // falls through to the calendar layout.
    switch (layoutType) {
      case 2:
        return R.layout.layout_round_bottom;
      case 3:
        return R.layout.layout_go_back;
    }

    return R.layout.layout_calendar_view;
  }
}
