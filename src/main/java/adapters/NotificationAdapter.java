/*
 * Keeps notifications in an append-only list and shows them in a RecyclerView, with at most one
 * loading row after the last one. The loadingFooter flag decides whether that extra row exists:
 * getItemCount adds one for it and getItemViewType gives index items.size() the loading type, so
 * adding or removing the footer always touches that single index.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.model.NotificationDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification drawer's rows, page after page, with a loading row at the end while another
 * page can be fetched. Unread notifications show their title in bold.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; LOADING goes only to the footer's position.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private final Context context;
    private final List<NotificationDataModel> items = new ArrayList<>();
    private boolean loadingFooter;

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public List<NotificationDataModel> getItems() {
        return items;
    }

    /**
     * Appends a page; no change is reported to the view here.
     */
    public void addItems(List<NotificationDataModel> notifications) {
        items.addAll(notifications);
    }

    public void addLoadingFooter() {
        if (!loadingFooter) {
            loadingFooter = true;
            notifyItemInserted(items.size());
        }
    }

    /**
     * Reports removal at items.size(), the footer's index, so it has to run before addItems grows
     * the list; with 20 items the footer sits at 20 and the count is 21.
     */
    public void removeLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadingFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? LOADING : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout = viewType == LOADING ? R.layout.item_notification_loading : R.layout.item_notification;
        // ViewHolder is abstract, hence the empty anonymous subclass; rows are then reached
        // through itemView.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row has no data to bind.
        if (getItemViewType(position) == LOADING) {
            return;
        }
        NotificationDataModel notification = items.get(position);
        View row = holder.itemView;
        TextView title = row.findViewById(R.id.text_notification_title);
        TextView message = row.findViewById(R.id.text_notification_message);
        Applanga.setText(title, notification.title);
        Applanga.setText(message, notification.message);
        // A null family with a style picks the default typeface in that style: read rows normal,
        // unread bold.
        title.setTypeface(null, notification.read ? Typeface.NORMAL : Typeface.BOLD);
    }
}
