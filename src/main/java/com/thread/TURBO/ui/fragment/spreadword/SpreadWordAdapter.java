/*
 * Shows each social sharing option from a key-to-option map as a row in a RecyclerView, with the
 * option's body text and a tinted icon, and reports taps to a listener. The constructor copies the
 * map's keys into a list once, so a row position maps to a key and then to its option, while the
 * row count comes from the map's size. Each bind looks up the option again by that key and turns
 * its icon name into a drawable id. A click handler is attached only when a listener was given.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel;

import java.util.ArrayList;
import java.util.Map;

import org.talberia.backbone.utils.ResUtils;

public class SpreadWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Map<String, LearnModel.SocialSharing.SharingOptions> sharingOptions;
    private ArrayList<String> shareKeys;
    private Context context;
    private ShareOptionListener listener;

    public SpreadWordAdapter(Context context, Map<String, LearnModel.SocialSharing.SharingOptions> sharingOptions, ShareOptionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.sharingOptions = sharingOptions;
        shareKeys = new ArrayList<>();
        // Row order is the map's iteration order at construction: position N shows the option
        // under the Nth key, for example position 0 gets the first key the map yields.
        shareKeys.addAll(this.sharingOptions.keySet());
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_spreadword, parent, false);
        return new SharingViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return sharingOptions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SharingViewHolder itemHolder = (SharingViewHolder) holder;

        Applanga.setText(itemHolder.title, sharingOptions.get(shareKeys.get(position)).getBody());

        int iconTintColor = context.getResources().getColor(R.color.colorSecondary);

        // The icon name is resolved to a drawable resource id, and 0 means no drawable of that
        // name exists, which picks the fallback branch below.
        int resIcon = ResUtils.getDrawableResourceId(context, sharingOptions.get(shareKeys.get(position)).getIcon());
        if (resIcon != 0) {
            // Wrapping first lets DrawableCompat apply the tint on older API levels as well as
            // newer ones.
            Drawable drawable = DrawableCompat.wrap(context.getResources().getDrawable(resIcon));
            DrawableCompat.setTint(drawable, iconTintColor);
            itemHolder.icon.setImageDrawable(drawable);
        } else {
            // Fall back to the app icon when the option's icon is not a known drawable
            itemHolder.icon.setImageResource(R.drawable.app_icon);
        }

        if (listener != null) {
            // The handler captures the position given to this bind. Without a listener, this
            // method sets no click handler on the row.
            itemHolder.itemView.setOnClickListener(view -> onItemClicked(position, view));
        }

    }

    /**
     * The listener receives the option's body text, the same string shown as the row title, not
     * its map key.
     */
    private void onItemClicked(int position, View view) {
        listener.onOptionSelected(sharingOptions.get(shareKeys.get(position)).getBody());
    }

    public interface ShareOptionListener {
        void onOptionSelected(String optionKey);
    }

    public class SharingViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public SharingViewHolder(View itemView) {

            super(itemView);
            title = itemView.findViewById(R.id.tv_itemSW);
            icon = itemView.findViewById(R.id.iv_itemSW);
        }

    }

}
