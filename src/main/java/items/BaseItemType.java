package items;

import adapters.BinderRecyclerAdapter;
import q0.h_2;

/** A row of a {@link BinderRecyclerAdapter}: its layout id picks the binder registered for it. */
public abstract class BaseItemType {

    public abstract int getItemLayoutId(BinderRecyclerAdapter adapter);

    public BaseItem provideViewBinder(BinderRecyclerAdapter adapter, h_2<BaseItem> binders, int position) {
        return binders.h(getItemLayoutId(adapter));
    }
}
