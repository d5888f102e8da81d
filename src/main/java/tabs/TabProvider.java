package tabs;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.fragment.dashboard.DashboardFragment;
import com.thread.TURBO.ui.fragment.learn.LearnFragment;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen's tabs, in the order of the bottom navigation menu (menu/menu_bottom_navigation).
 * The profile tab is named (as TaskProvider names the Validic task), so the main screen compiles
 * on its own while the profile screen does not yet.
 */
public class TabProvider {

    public List<TabItem> getTabs() {
        return Arrays.asList(
                new TabItem(TasksFragment.class, R.string.activities),
                new TabItem(DashboardFragment.class, R.string.dashboard),
                new TabItem(LearnFragment.class, R.string.learn),
                new TabItem("com.thread.TURBO.ui.fragment.profile.ProfileFragment", R.string.profile));
    }
}
