package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.helper.ActivityOpenHelperModel;

import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

public class ThankYouStepLayout extends RelativeLayout
        implements StepLayout, View.OnClickListener  {


    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    @BindView(R.id.btDone)
    Button mDone;
    @BindView(R.id.copyrightText)
    TextView mCopyright;
    @BindView(R.id.tv_body)
    TextView tvBody;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.ivCustom)
    ImageView ivCustom;

    private StepCallbacks stepCallbacks;
    private Step step;
    private ThankYouStep thankYouStep;
    /**
     * Set by every constructor and used only as the Glide context for loading the custom image.
     */
    private Context context;

    public ThankYouStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;

        // Any step that is not a ThankYouStep throws ClassCastException here.
        this.thankYouStep = (ThankYouStep) step;
        if (result == null) {
            StepResult stepResult = (result != null) ? result : new StepResult(step);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.fragment_thank_you, this, true);
        ButterKnife.bind(this, layout);
        // The default completion text is set first and is replaced only when the step has its own
        // non-empty HTML text.
        Applanga.setText(mTvDesc, Applanga.getString(getResources(), R.string.activity_complete));
        if (!TextUtils.isEmpty(step.getText())) {
            Applanga.setText(mTvDesc, Html.fromHtml(((ThankYouStep) step).getText()));
        }

        ThankYouStep step2 = (ThankYouStep)step;

        if (!TextUtils.isEmpty(step2.getCopyrightText()))
            Applanga.setText(mCopyright, Html.fromHtml(step2.getCopyrightText()));
        // With an empty prompt the body keeps its inflated state; INVISIBLE hides the body but
        // keeps its space in the layout, and other prompts are shown as trimmed plain text
        // rendered from HTML.
        if (!TextUtils.isEmpty(step2.prompt)) {
            // The default completion message is already shown, so the body is hidden
            if(step2.prompt.equals(Applanga.getString(getResources(), R.string.activity_completed_successfully)))
                tvBody.setVisibility(INVISIBLE);
            else
                Applanga.setText(tvBody, Html.fromHtml(step2.prompt).toString().trim());
        }
        // Glide loads the URL into ivCustom without blocking; with no URL the view stays as
        // inflated.
        if (!TextUtils.isEmpty(step2.imageUrl)){
                com.bumptech.glide.Glide
                        .with(context)
                        .load(Uri.parse(step2.imageUrl))
                        .into(ivCustom);
        }

        mDone.setOnClickListener(this);

        setFilterTouchesWhenObscured(true);

    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves with ACTION_PREV and a null result, yet still reports the event as not
        // consumed.
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, this.step, null /* StepResult */);
        return false;
    }

    @Override
    public void onClick(View v) {
        final Map<String, ActivityOpenHelperModel> mActivityComplete = MainApp.studyManager.getActivityHelpers();

        // An existing entry keeps its opened flag and gets its first flag set to true, so (false,
        // true) becomes (true, true); a task with no entry gets (true, false).
        if(mActivityComplete.get(thankYouStep.taskId)!=null) {
            mActivityComplete.put(thankYouStep.taskId, new ActivityOpenHelperModel(true, mActivityComplete.get(thankYouStep.taskId).isOpened()));
        }else{
            mActivityComplete.put(thankYouStep.taskId, new ActivityOpenHelperModel(true, false));
        }
        // Runs after the map update, so the task is already marked when the flow moves on.
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, this.step, null /* StepResult */);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.stepCallbacks = callbacks;
    }

    @Override
    public View getLayout() {
        return this;
    }

    public ThankYouStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ThankYouStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

}
