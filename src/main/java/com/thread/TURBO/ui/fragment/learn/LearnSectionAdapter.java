/*
 * Shows each learn section as a row with an icon and a title, and forwards row taps to a
 * SectionClickListener. Rows are inflated from learn_item_row, and SectionViewHolder looks up
 * their child views once. onBindViewHolder then fills the row for each position. It tints
 * translucent asset icons, falls back to the app icon when no asset loads, and adjusts the arrow
 * and text gravity for right-to-left layouts.
 */
package com.thread.TURBO.ui.fragment.learn;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.utils.RTLSupport;

import java.util.List;

import org.talberia.backbone.utils.ResUtils;

public class LearnSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<LearnModel.SectionItem> sections;
    private SectionClickListener listener;
    private Context context;

    /**
     * The context serves both for inflating rows and for reading colours and assets. The listener
     * may be null.
     */
    LearnSectionAdapter(Context context, List<LearnModel.SectionItem> sections, SectionClickListener listener) {
        this.sections = sections;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the fragment can pass sections that were never set.
        return sections == null ? 0 : sections.size();
    }

    /**
     * Taps are dropped when no listener was given.
     */
    private void onItemClick(LearnModel.SectionItem sectionItem, View view) {
        if (listener != null) {
            listener.onSectionClick(sectionItem);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder viewHolder = (SectionViewHolder) holder;

        LearnModel.SectionItem sectionItem = sections.get(position);

        // The section icon names an asset file. A null result leads to the app icon below.
        Drawable icon = ResUtils.getDrawableFromAssets(context,sectionItem.getSectionIcon());
        if ( icon != null) {
            // Wrapping through DrawableCompat lets setTint work on older API levels too.
            icon = DrawableCompat.wrap(icon);
            // Only tint icons that have transparent areas
            if ((icon.getOpacity() == PixelFormat.TRANSLUCENT)) {
                DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.colorSecondary));
            }
            viewHolder.iconView.setImageDrawable(icon);
        }
        else
            viewHolder.iconView.setImageResource(R.drawable.app_icon);

        // Hands the title and the backward-arrow drawable to RTLSupport, which places it for
        // right-to-left languages.
        RTLSupport.setUIChangesForRTLLanguages(context,viewHolder.titleView, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);

        // The title comes from the presenter, already localized when translation was enabled
        // there.
        Applanga.setText(viewHolder.titleView, sectionItem.getSectionTitle());

        // Gravity is changed only for right-to-left configurations. Left-to-right rows keep the
        // gravity set in the layout.
        if(context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            viewHolder.titleView.setGravity(Gravity.END);
        }
        // The listener is set again on every bind, so a recycled row reports the item now at its
        // position.
        viewHolder.itemView.setOnClickListener((view) -> onItemClick(sectionItem, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.learn_item_row, parent, false);
        return new SectionViewHolder(convertView);
    }
    class SectionViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleView;
        AppCompatImageView iconView;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.learn_item_title);
            iconView = itemView.findViewById(R.id.learn_item_icon);
        }
    }

    /**
     * The fragment supplies this as a method reference to its onSectionClicked.
     */
    public interface SectionClickListener {
        void onSectionClick(LearnModel.SectionItem sectionItem);
    }
}
