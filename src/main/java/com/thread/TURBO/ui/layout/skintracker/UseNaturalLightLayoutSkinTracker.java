/*
 * Shows an instruction step with a two-page image carousel and a Next button. initialize inflates
 * the layout and wires the pager to its tab indicator. Next and back both report to the step
 * callbacks with a null result, so this step records no answer.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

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

public class UseNaturalLightLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {
    private final Context context;
    private StepCallbacks callbacks;
    private Step step;

    public UseNaturalLightLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        result = (result != null) ? result : new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_skintracker_use_natural_light, this, true);
        Button nextButton = findViewById(R.id.next_btn);
        ViewPager2 viewpager = findViewById(R.id.viewPagerSkin);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        nextButton.setOnClickListener(this);

        SkinTrackerActivity activity = (SkinTrackerActivity) context;
        setupPager(viewpager,tabLayout);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back and Next both pass a null result, so no answer is ever stored for this step.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    public void setupPager(ViewPager2 pager, TabLayout tabLayout){
        List<SkinImagePage> pages = new ArrayList<>();
        pages.add(new SkinImagePage(R.drawable.normal_psoriasis));
        pages.add(new SkinImagePage(R.drawable.naturallight_psoriaisis));
        SkinPageAdapter adapter = new SkinPageAdapter(pages,pager);
        pager.setAdapter(adapter);
        // The tab configuration lambda is empty, so the tabs have no text and serve only as page
        // position indicators.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> {

                });
        mediator.attach();
        // Show next and previous images
        pager.setClipToPadding(false);
        // Clipping is off for both padding and children, so pages outside the centre slot are
        // still drawn.
        pager.setClipChildren(false);
        // A limit of 3 is more than the two pages, so both stay built at all times.
        pager.setOffscreenPageLimit(3);
        // Child 0 is ViewPager2's internal RecyclerView; disabling its overscroll removes the edge
        // glow at the first and last page.
        pager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Set margin between view pager sides
        CompositePageTransformer transformer = new CompositePageTransformer();

        // Adds a 10 pixel gap between neighbouring pages.
        transformer.addTransformer(new MarginPageTransformer(10));
        transformer.addTransformer((page, position) -> {
            // Vertical scale is 2 minus the distance from centre. Example: position 0 gives r 1
            // and scaleY 2, position 0.5 gives 1.5, and position ±1 gives r 0 and scaleY 1.
            float r = 1 - Math.abs(position);
            page.setScaleY(r * 1.0f + 1.0f);
        });

        pager.setPageTransformer(transformer);
    }
}
