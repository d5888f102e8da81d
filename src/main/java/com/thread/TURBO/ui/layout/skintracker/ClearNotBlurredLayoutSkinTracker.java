/*
 * Shows one step of a step-based flow: two sample skin images in a swipeable pager linked to a tab
 * strip, plus a next button. The host must call setCallbacks and initialize before any click or
 * back press, because both handlers use callbacks, step and result. initialize keeps the step and
 * a result, creating an empty one when none is given. It then inflates the layout, finds the views
 * and hands the pager and tabs to setupPager. Next reports ACTION_NEXT with a null result, and
 * back reports ACTION_PREV with the kept result.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.SkinTrackerActivity;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ClearNotBlurredLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {
    private Step step;
    /**
     * Holds the result passed to initialize, or a new empty one when that was null. Only the back
     * path sends it on.
     */
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private final Context context;

    public ClearNotBlurredLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Pages are added in a fixed order, so position 0 shows the first drawable and position 1 the
     * second. The mediator makes one tab per adapter item and keeps the selected tab and the
     * current page in step in both directions.
     */
    public void setupPager(ViewPager2 viewPager, TabLayout tabLayout) {
        List<SkinImagePage> pages = new ArrayList<>();

        pages.add(new SkinImagePage(R.drawable.normal_blured_psoriasis));

        pages.add(new SkinImagePage(R.drawable.blured_psoriasis_skin));

        SkinPageAdapter adapter = new SkinPageAdapter(pages, viewPager);
        viewPager.setAdapter(adapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position));
        tabLayoutMediator.attach();
        // Set it to show adjacent pages
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);

        // Set it to retain larger number of views in each side
        viewPager.setOffscreenPageLimit(3);

        // Disable over scroll
        View child = viewPager.getChildAt(0);
        child.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Set up margins and scaling between items
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // MarginPageTransformer takes its margin in pixels, so pages get a 10 px gap whatever the
        // screen density.
        compositePageTransformer.addTransformer(new MarginPageTransformer(10));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // position is 0 for the centred page and 1 or -1 for a neighbour, so r falls from
                // 1 to 0. The vertical scale is 1 + r: 2.0 at position 0, 1.5 at position 0.5 and
                // 1.0 at position 1.
                float r = 1 - Math.abs(position);
                page.setScaleY(1.0f + r*1.0f);
            }
        });
        viewPager.setPageTransformer(compositePageTransformer);
    }


    @Override
    public void initialize(Step step, StepResult result) {
        this.step=step;
        if (result == null) {
            result = new StepResult<>(step);
        }
        this.result = result;
        // Inflating with attachToRoot set to true places the views under this layout. The
        // findViewById calls below search that tree, so they must come after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_clear_not_blurred, this, true);
        Button nextBtn = findViewById(R.id.next_btn);
        ViewPager2 viewPager2 = findViewById(R.id.viewPagerSkin);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        nextBtn.setOnClickListener(this);
        SkinTrackerActivity activity = (SkinTrackerActivity) context;
        setupPager(viewPager2,tabLayout);
    }

    private static void configureTab(@NonNull TabLayout.Tab tab, int position) {

    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves with the kept result and then returns false, so the host's own back handling
        // still runs.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void onClick(View view) {

        // The next path passes null rather than the kept result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
