/*
 * RecyclerView adapter for the call's video grid. onCreateViewHolder builds an empty FrameLayout
 * tile for each holder. onBindViewHolder moves the item's publisher or subscriber video view into
 * that tile. The items list is shared with the caller and is read, not copied, so the caller must
 * notify the adapter after changing it.
 */
package telehealth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Shows each grid item's video view in a square tile; a tap goes to the listener, if any. */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.TileHolder> {

    private final Context context;
    private final ArrayList<VideoGridItem> items;
    private final View.OnClickListener listener;

    public VideoGridAdapter(Context context, ArrayList<VideoGridItem> items, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout tile = new FrameLayout(context);
        // Tile height is one third of the screen width: on a 1080 px wide screen each tile is 360
        // px tall. Its width fills the parent.
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new TileHolder(tile);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        VideoGridItem item = items.get(position);
        // The publisher's view is used when present; otherwise the item must carry a subscriber.
        View video = item.publisher != null ? item.publisher.getView() : item.subscriber.getView();
        ViewParent parent = video.getParent();
        // A view can have only one parent, so it is detached from its previous tile before
        // addView, which would otherwise throw.
        if (parent != null) {
            ((ViewGroup) parent).removeView(video);
        }
        // A recycled tile may still hold the video of the item it showed before.
        holder.tile.removeAllViews();
        holder.tile.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Every tile shares one listener, which tells tiles apart by the View it is passed.
        holder.tile.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final FrameLayout tile;

        TileHolder(FrameLayout tile) {
            super(tile);
            this.tile = tile;
        }
    }
}
