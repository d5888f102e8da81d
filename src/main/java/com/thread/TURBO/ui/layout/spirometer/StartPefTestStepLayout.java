/*
 * Runs a live PEF/FEV1 spirometry test as one step of a step flow. initialize inflates the shared
 * test view, always shows the blow-again prompt, registers with the spirometer callback taken from
 * the context, and posts the PefFev1 test type on the default EventBus. SpiroData events resize
 * the target and actual bars. The final SpiroResult appends the raw result, shows its quality
 * message, unregisters, and saves with ACTION_NEXT one second later. onClick saves immediately
 * with whatever result is held at that moment.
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

public class StartPefTestStepLayout extends RelativeLayout
      implements StepLayout, View.OnClickListener {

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
    TextView mBlow;


    public StartPefTestStepLayout(Context context) {
        super(context);
    }

    /**
     * Called through the handler one second after the final result, so stepCallbacks must be set
     * by then.
     */
    private void saveStep() {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);

    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A passed-in result is kept so that a repeated attempt appends to its earlier readings.
        this.stepResult = (result != null) ? result : new StepResult(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.layout_spiro_start_test, this, true);
        ButterKnife.bind(this, layout);
        // Unlike the FVC step, the blow-again text is set on every initialize, whether or not an
        // earlier result exists.
        Applanga.setText(mBlow, Applanga.getString(MainApp.instance.getResources(), R.string.blow_again));
        if (getContext() instanceof SpiroMeterCallback)
            spiroMeterCallback = (SpiroMeterCallback) getContext();
        // Registration lets both @Subscribe methods receive events, and the handler from the same
        // callback is used for the delayed save.
        spiroMeterCallback.registerEvent(this);
        handler = spiroMeterCallback.getHandler();
        // Announces the PefFev1 test type to subscribers of Device.TestType on the default
        // EventBus.
        EventBus.getDefault().post(Device.TestType.PefFev1);
        setFilterTouchesWhenObscured(true);


    }
    @Override
    public void onClick(View v) {
        // Saves at once with ACTION_NEXT without waiting for a result, so stepResult may still
        // hold only earlier readings or none.
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    @Subscribe
    public void onEvent(SpiroResult spiroResult){
        AppLogger.debug("MIR", "Final Result : " + spiroResult.getResult());

        // Attempts are joined with a pipe; for example, a stored "A" followed by a new "B" becomes
        // "A|B".
        if (stepResult.getResult() != null) {
            stepResult.setResult(stepResult.getResult().toString() + "|" + spiroResult.getResult());
        }else
            stepResult.setResult(spiroResult.getResult());

        final Gson gson = new Gson();
        // Parsing is used only to show the quality message; the unparsed string is what the step
        // result keeps.
        SpiroReading mSpiroReading = gson.fromJson(spiroResult.getResult(), SpiroReading.class);
        Applanga.setText(mBlow, mSpiroReading.qualityMessage);
        Runnable r = this::saveStep;

        handler.postDelayed(r, 1000);
        // Unregistering after the first result means only one result is appended and only one save
        // is scheduled.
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
        // Height in pixels is 200 dp times value/100 times density; for example, actual 25 at
        // density 3.0 gives 200 * 0.25 * 3.0 = 150 px.
        imgTarget.getLayoutParams().height =  Math.round( height * (target/100) * this.getResources().getDisplayMetrics().density);
        imgTarget.requestLayout();
        imgActual.getLayoutParams().height =  Math.round( height * (actual /100) * this.getResources().getDisplayMetrics().density);
        imgActual.requestLayout();
        Applanga.setText(mBlow, Applanga.getString(MainApp.instance.getResources(), R.string.test_in_progress));
    }



    @Override
    public View getLayout() { return this;}
    /**
     * Returning false leaves back navigation to the caller.
     */
    @Override
    public boolean isBackEventConsumed() { return false; }

    public StartPefTestStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartPefTestStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
