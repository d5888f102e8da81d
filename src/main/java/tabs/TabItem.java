package tabs;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/** One tab of the main screen: the fragment it shows and its title. */
public class TabItem {

    private final Class<? extends Fragment> fragmentClass;
    private final int titleRes;

    public TabItem(Class<? extends Fragment> fragmentClass, @StringRes int titleRes) {
        this.fragmentClass = fragmentClass;
        this.titleRes = titleRes;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }
}
