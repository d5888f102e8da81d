package items;

import adapters.BinderRecyclerAdapter;
import androidx.collection.SparseArrayCompat;

/** A row of a {@link BinderRecyclerAdapter}: its layout id picks the binder registered for it. */
public abstract class BaseItemType {

    public abstract int getItemLayoutId(BinderRecyclerAdapter adapter);

    public BaseItem provideViewBinder(BinderRecyclerAdapter adapter, SparseArrayCompat<BaseItem> binders, int position) {
        return binders.get(getItemLayoutId(adapter));
    }
}
