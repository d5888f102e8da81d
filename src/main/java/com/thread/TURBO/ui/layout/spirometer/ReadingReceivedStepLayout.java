/*
 * Shows the screen confirming that a reading arrived, with a continue button and a text for
 * reporting being unable to go on. Continue saves the step with ACTION_NEXT and a null result. The
 * unable text opens a yes/no dialog, and Yes marks the result with UNABLE_TO_CONTINUE before
 * saving with ACTION_NEXT. Back is never consumed and saves nothing. initialize must run before
 * any click, since it binds the views and creates the result.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import app.logging.AppLogger;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ReadingReceivedStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    @BindView(R.id.btn_next) Button mBtNext;
    @BindView(R.id.tv_smart) TextView mTvSmart;
    @BindView(R.id.tv_connected) TextView mTvConnected;
    @BindView(R.id.unable_tv) TextView mTvUnable;

    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;

    public ReadingReceivedStepLayout(Context context) {
        super(context);
    }

    public ReadingReceivedStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadingReceivedStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Creates a result when none is passed in, so the unable path always has one to mark.
        this.result = result == null ? new StepResult<>(step) : result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ButterKnife.bind(this, inflater.inflate(R.layout.layout_reading_received, this, true));

        // The texts come from the app context's resources, not from this view's context.
        Applanga.setText(mTvSmart, Applanga.getString(MainApp.appContext.getResources(), R.string.reading_received));
        Applanga.setText(mTvConnected, Applanga.getString(MainApp.appContext.getResources(), R.string.reading_received_desc));
        Applanga.setText(mBtNext, Applanga.getString(MainApp.appContext.getResources(), R.string.label_continue));


        mBtNext.setOnClickListener(this);
        mTvUnable.setOnClickListener(this);

        setFilterTouchesWhenObscured(true);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Passes null instead of result, so nothing stored on this step is handed on.
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                break;
            case R.id.unable_tv:
                showUnableDialog();
                break;
            default:
                // Only logged; clicks from any other view do nothing else.
                AppLogger.debug(getClass(), "No option is Selected");
        }
    }
    private void onUnableConfirmed(DialogInterface dialogInterface, int i) {
        // Saves the result with the "UNABLE" marker, recorded only when the user answers Yes.
        result.setResultForIdentifier("UNABLE_TO_CONTINUE" , "UNABLE");
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    private void showUnableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Title, Yes and No are chained on one builder. No has no listener, so it only closes the
        // dialog and nothing is saved.
        Applanga.setNegativeButton(Applanga.setPositiveButton(Applanga.setTitle(builder, R.string.unable_to_continue_message), R.string.yes,
                (dialog, which) -> onUnableConfirmed(dialog, which)), R.string.no, null).create().show();
    }
}
