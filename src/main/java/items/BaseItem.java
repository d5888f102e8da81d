package items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import adapters.BinderRecyclerAdapter;

/** Binds one kind of row of a {@link BinderRecyclerAdapter}; its layout id is the row's view type. */
public abstract class BaseItem<T, VH extends RecyclerView.ViewHolder> {

    public abstract VH createViewHolder(View itemView);

    public abstract int getItemLayoutId(BinderRecyclerAdapter adapter);

    public abstract void bindViewHolder(BinderRecyclerAdapter adapter, VH holder, int position, T item);
}
