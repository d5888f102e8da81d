/*
 * Runs a live FVC spirometry test as one step of a step flow. initialize inflates the test view,
 * registers this layout with the spirometer callback taken from the context, and posts the Fvc
 * test type on the default EventBus. Each SpiroData event resizes a target bar and an actual bar.
 * The final SpiroResult event appends the raw result to the step result, shows its quality message
 * and unregisters the layout. One second later the step is saved with ACTION_NEXT through the
 * callbacks given to setCallbacks, so setCallbacks must be called before then.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.spirometry.spirobanksmartsdk.Device;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.SpiroData;
import com.thread.TURBO.model.SpiroReading;
import com.thread.TURBO.model.SpiroResult;

import app.logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.SpiroMeterCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class StartFvcTestStepLayout extends RelativeLayout
      implements StepLayout{

    private StepCallbacks stepCallbacks;
    private Step step;
    private StepResult stepResult;
    private SpiroMeterCallback spiroMeterCallback;
    private Handler handler;
    @BindView(R.id.imgTarget)
    ImageView imgTarget;
    @BindView(R.id.imgActual)
    ImageView imgActual;
    @BindView(R.id.blow)
    TextView mBlowTv;


    public StartFvcTestStepLayout(Context context) {
        super(context);
    }

    /**
     * Runs on the spirometer callback's handler one second after the final result, so
     * stepCallbacks must already be set.
     */
    private void saveStep() {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);

    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Reusing a passed-in result lets a repeated attempt add to the earlier readings instead
        // of replacing them.
        this.stepResult = (result != null) ? result : new StepResult(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.layout_spiro_start_test, this, true);
        ButterKnife.bind(this, layout);
        // A non-null result means this step was run before, so the prompt changes to the
        // blow-again text.
        if (result != null) {
            Applanga.setText(mBlowTv, Applanga.getString(MainApp.instance.getResources(), R.string.blow_again));
        }
        if (getContext() instanceof SpiroMeterCallback)
            spiroMeterCallback = (SpiroMeterCallback) getContext();
        // Registering lets the two @Subscribe methods receive SpiroData and SpiroResult events,
        // and the handler is kept for the delayed save.
        spiroMeterCallback.registerEvent(this);
        handler = spiroMeterCallback.getHandler();
        // Announces the Fvc test type to any subscriber of Device.TestType on the default
        // EventBus.
        EventBus.getDefault().post(Device.TestType.Fvc);
        setFilterTouchesWhenObscured(true);


    }

    @Subscribe
    public void onEvent(SpiroResult spiroResult){
        AppLogger.debug("MIR", "Final Result : " + spiroResult.getResult());

        // Results are joined with a pipe, so every attempt of this step stays in one string; for
        // example, an earlier "A" and a new "B" give "A|B".
        if (stepResult.getResult() != null) {
            stepResult.setResult(stepResult.getResult().toString() + "|" + spiroResult.getResult());
        }else
            stepResult.setResult(spiroResult.getResult());


        final Gson gson = new Gson();
        // The result string is parsed as JSON into a SpiroReading only to show its quality
        // message; the raw string, not the parsed object, is what gets saved.
        SpiroReading mSpiroReading = gson.fromJson(spiroResult.getResult(), SpiroReading.class);
        Applanga.setText(mBlowTv, mSpiroReading.qualityMessage);

        Runnable r = this::saveStep;

        handler.postDelayed(r, 1000);
        // Unregistering after the first result stops later results from being appended or from
        // scheduling a second save.
        spiroMeterCallback.unRegisterEvent(this);
    }
    @Override
    public void setCallbacks(StepCallbacks callbacks) {this.stepCallbacks = callbacks;}

    @Subscribe
    public void onEvent(SpiroData data) {
        AppLogger.debug("MIR","target : " + data.getTarget() + "actual : " + data.getActual());
        float height = 200;
        float target = data.getTarget();
        float actual = data.getActual();
        // Each bar is 200 dp scaled by the value taken as a percent, then converted to pixels by
        // screen density; for example, target 50 at density 2.0 gives 200 * 0.5 * 2.0 = 200 px.
        imgTarget.getLayoutParams().height =  Math.round( height * (target/100) * this.getResources().getDisplayMetrics().density);
        imgTarget.requestLayout();
        imgActual.getLayoutParams().height =  Math.round( height * (actual /100) * this.getResources().getDisplayMetrics().density);
        imgActual.requestLayout();
        Applanga.setText(mBlowTv, Applanga.getString(MainApp.instance.getResources(), R.string.test_in_progress));
    }
    @Override
    public View getLayout() { return this;}
    /**
     * Returning false leaves back navigation to the caller.
     */
    @Override
    public boolean isBackEventConsumed() { return false; }

    public StartFvcTestStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartFvcTestStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
