/*
 * Feeds a ViewPager2 from a list of SkinImagePage entries. Each page is a full-size ImageView
 * built in code and filled with the entry's drawable resource when bound. The pager reference is
 * kept so that a tapped page can ask the pager for its own position with a smooth scroll.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/** Shows the example images of the photo help pager, one page each. */
public class SkinPageAdapter extends RecyclerView.Adapter<SkinPageAdapter.PageHolder> {
    private final List<SkinImagePage> pages;
    private final ViewPager2 pager;

    public SkinPageAdapter(List<SkinImagePage> pages, ViewPager2 pager) {
        this.pages = pages;
        this.pager = pager;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // ViewPager2 needs page views that match their parent on both sides. CENTER_CROP fills the
        // page and crops any overflow instead of leaving bars.
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PageHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(pages.get(position).getImageRes());
        holder.itemView.setOnClickListener(v -> pager.setCurrentItem(position, true));
    }

    @Override
    public int getItemCount() {
        // The count follows the list's size at each call, so an empty list gives no pages.
        return pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
