/*
 * Shows a mixed list in a RecyclerView, using each item's layout id as its view type and as the
 * key to the binder that inflates rows and creates holders for them. Binders must be registered
 * with addBinder before rows are created, and binding goes to whatever binder the item returns
 * from provideViewBinder.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.SparseArrayCompat;
import items.BaseItem;
import items.BaseItemType;

public class BinderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the starting capacity of the binder map; more binders still fit.
     */
    private static int poolSize = 10;

    // binders keyed by their item layout id, which also serves as the view type
    private SparseArrayCompat<BaseItem> binders = new SparseArrayCompat<>(poolSize);

    private List<BaseItemType> items = new ArrayList<>();

    public BinderRecyclerAdapter(List<? extends BaseItemType> items) {
        this.items.addAll(items);
    }

    private BaseItem getBinder(int viewType) {
        return binders.get(viewType);
    }

    /**
     * A null list is ignored and the old items stay; otherwise the contents are copied in, so
     * later edits to the caller's list don't show until setItems is called again.
     */
    public void setItems(List<? extends BaseItemType> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public BinderRecyclerAdapter addBinder(BaseItem baseItem) {
        // A binder whose layout id is already in use replaces the earlier one.
        binders.put(baseItem.getItemLayoutId(this), baseItem);
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemLayoutId(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseItemType item = items.get(position);



        item.provideViewBinder(this, binders, position).bindViewHolder(this, holder, position, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Precondition: a binder is registered under this view type.
        BaseItem baseItem = getBinder(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(baseItem.getItemLayoutId(this), parent, false);
        return baseItem.createViewHolder(view);
    }
}
