package tabs;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/** One tab of the main screen: the fragment it shows and its title. */
public class TabItem {

    private Class<? extends Fragment> fragmentClass;
    private final String fragmentClassName;
    private final int titleRes;

    public TabItem(Class<? extends Fragment> fragmentClass, @StringRes int titleRes) {
        this.fragmentClass = fragmentClass;
        this.fragmentClassName = fragmentClass.getName();
        this.titleRes = titleRes;
    }

    /** A tab whose fragment is named, and looked up only when the tab is shown. */
    public TabItem(String fragmentClassName, @StringRes int titleRes) {
        this.fragmentClassName = fragmentClassName;
        this.titleRes = titleRes;
    }

    public Class<? extends Fragment> getFragmentClass() {
        if (fragmentClass == null) {
            try {
                fragmentClass = Class.forName(fragmentClassName).asSubclass(Fragment.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No tab screen " + fragmentClassName, e);
            }
        }
        return fragmentClass;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }
}
