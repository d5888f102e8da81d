/*
 * Offers emergency, physician and video call buttons as a task step. The constructor takes the
 * current task from the hosting ViewTaskActivity. initialize inflates the layout, binds the
 * annotated views, picks up the dialer callback from the context, and hides the video row when
 * video calls are disabled. In onClick, the emergency button dials directly. The physician button
 * shows a progress dialog and fetches the contact number as a raw response body, then either dials
 * it, shows a toast when it is empty, or shows an alert on failure.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.utils.Util;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.callbacks.TelehealthActivityCallback;
import org.talberia.backbone.ui.step.layout.StepLayout;

import app.schedule.TeleHealthService;

import callbacks.ResultCallback;

public class UnscheduledCallStepLayout extends RelativeLayout implements StepLayout {
    private StepResult stepResult;
    private StepCallbacks callbacks;
    private TelehealthActivityCallback telehealthCallback;
    private TeleHealthTask task;
    /**
     * Replaced on each successful physician fetch; an empty string means the body was null or
     * empty.
     */
    private String contactNumber;
    private TeleHealthService healthApi;

    @BindView(R.id.call_bt)
    Button mCallBt;

    @BindView(R.id.call_physician_bt)
    Button mCallPhysicianBt;

    @BindView(R.id.call_video_bt)
    Button mVideoBt;

    @BindView(R.id.video_call_view)
    LinearLayout videoView;

    public UnscheduledCallStepLayout(Context context) {
        super(context);
        // Requires the context to be a ViewTaskActivity whose task is a TeleHealthTask; any other
        // context throws ClassCastException here.
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
        healthApi = MainApp.teleHealthService;
    }


    @Override
    public void initialize(Step step, StepResult result) {
        stepResult = stepResult != null ? stepResult :
                new StepResult<>(step);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_contact_physician, this, true);
        // Fills the @BindView fields and routes their clicks to onClick; until this runs, the
        // button fields are null.
        ButterKnife.bind(this, inflate);
        // Both dial paths in onClick go through telehealthCallback, which is set only when the
        // host implements TelehealthActivityCallback.
        if (getContext() instanceof TelehealthActivityCallback) {
            telehealthCallback = (TelehealthActivityCallback) getContext();
        }
        healthApi = MainApp.teleHealthService;
        // Hides the whole video row when the data provider reports video calls disabled.
        if (MainApp.dataProvider.isVideoCallDisabled()) {
            videoView.setVisibility(GONE);
        }
        setFilterTouchesWhenObscured(true);
    }

    private void showAlert(String message) {
        Util.showAlertDialog(getContext(), message);
    }

    private SchedulesAndTasksModel.TaskScheduleModel getTeleHealthTaskModel() {
        return MainApp.studyManager.getTaskSchedule(task.getIdentifier());
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back presses are left to the host's own handling.
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_bt:
                // Dials the emergency number with no network request.
                telehealthCallback.openDialer("911");
                break;
            case R.id.call_physician_bt:
                // The progress dialog is hidden first in every one of the three callbacks below.
                Util.showProgressDialog(getContext(), Applanga.getString(getResources(), R.string.progress_message), false);
                healthApi.fetchRawResponse(new ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        Util.hideProgressDialog();
                        try {
                            // The whole body is decoded with the platform default charset; a null
                            // response becomes "", which leads to the toast below.
                            contactNumber = response != null ? new String(response.bytes()) : "";
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            showAlert(exception.getMessage());
                            // On a read error the alert is shown and dialing is skipped.
                            return;
                        }
                        if (!contactNumber.isEmpty()) {
                            telehealthCallback.openDialer(contactNumber);
                        } else {
                            Toast.makeText(getContext(), Applanga.getString(getResources(), R.string.no_available_contact_number), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Util.hideProgressDialog();
                        showAlert(throwable.getMessage());
                    }

                    @Override
                    public void onFailure(CharSequence message) {
                        Util.hideProgressDialog();
                        // String.valueOf turns a null message into the text "null" rather than
                        // throwing.
                        showAlert(String.valueOf(message));
                    }
                });
                break;
        }
    }
}
