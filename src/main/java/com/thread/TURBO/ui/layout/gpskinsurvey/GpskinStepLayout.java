/*
 * Runs a skin-measurement step that connects to a Bluetooth device, shows search, connection,
 * reading and completion screens, and saves the measured values as JSON in the step result.
 * initialize inflates the layout and registers this view for events with the hosting
 * ViewTaskActivity. It then starts a device search, or starts a measurement right away when the
 * activity reports a connected device. Event-bus handlers for device status and measurement
 * results post to the main thread and change the screen through setLayoutState, which also sets
 * and clears timed transitions on the shared handler. Leaving through survey-next, skip or back
 * unregisters the view from activity events.
 */
package com.thread.TURBO.ui.layout.gpskinsurvey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.R;
import com.thread.TURBO.model.GpSkinMeasurement;
import com.thread.TURBO.model.GpskinSurveyResult;
import com.thread.threadexternallibraries.AVLoadingIndicatorView;

import gpower.sdk.SkinMeasurementResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.LocalWebView;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.ViewUtils;

public class GpskinStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener
{

    private static final String TAG = GpskinStepLayout.class.getName();
    public GpskinSurveyResult surveyResult;
    /**
     * Main-thread handler shared by the search timeout, the delayed move from CONNECTED to
     * READING, result handling and progress updates. Entering CONNECTED clears every pending
     * message on it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ProgressBar progressBar;
    TextView searchingText;
    ImageView checkboxImage;
    AVLoadingIndicatorView loadingIndicator;
    RelativeLayout bluetoothLayout;
    RelativeLayout readingLayout;
    RelativeLayout connectionFailedLayout;
    RelativeLayout openBluetoothLayout;
    TextView progressText;
    ViewTaskActivity activity;
    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    String message;
    /**
     * Runnable posted on entering SEARCH that switches to FAILED after timeoutMillis, unless
     * entering CONNECTED removes it first.
     */
    Runnable failureRunnable;
    private GpskinStep gpskinStep;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    private int progress = 0;
    /**
     * Id of the current progress run. Each READING state and each startProgress call increments
     * it, and a progress thread or queued update whose captured id no longer matches stops. It is
     * volatile so the background thread sees increments made on the main thread.
     */
    private volatile int progressRun = 0;
    Button nextButton;
    LocalWebView webView;
    LocalWebView titleWebView;
    Button surveyNextButton;
    AlertDialog.Builder alertBuilder;
    private TextView skipNextText;
    /**
     * Set when the invalid-measurement dialog is shown and cleared by its OK button, so a burst of
     * INVALID_MEASUREMENT events opens only one dialog at a time.
     */
    boolean dialogShowing;
    /**
     * How long SEARCH waits for a connection before FAILED is shown: 30000 ms, which is 30
     * seconds.
     */
    private long timeoutMillis = 30000;
    ImageView assessmentImage;
    boolean messageEnabled = false;
    /**
     * Keeps the step's pop-up message in initialize from being shown a second time by the same
     * instance.
     */
    boolean messageShown = false;

    public GpskinStepLayout(Context context)
    {
        super(context);
    }

    public GpskinStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GpskinStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Screen states for setLayoutState. Each state decides which of the search, failure,
     * open-Bluetooth and reading panels is visible.
     */
    enum BluetoothLayoutType
    {
        SEARCH, CONNECTED, DISCONNECTED, FAILED, READING, COMPLETE, DEFAULT
    }

    /**
     * First resets the shared views to a baseline: progress text hidden and set to the in-progress
     * label, searching text reset, survey-next button hidden, body web view visible. Each case
     * then overrides only what it needs. For example, COMPLETE turns the progress text green and
     * shows it again after the baseline hid it.
     */
    private void setLayoutState(BluetoothLayoutType type)
    {
        progressText.setVisibility(GONE);
        Applanga.setText(searchingText, Applanga.getString(getResources(), R.string.searching_for_device_gp_skin));
        surveyNextButton.setVisibility(INVISIBLE);

        // releaseWebViews sets webView to null, so it is looked up again here before use.
        if (webView == null)
        {
            webView = findViewById(R.id.webview);
        }
        webView.setVisibility(VISIBLE);

        progressText.setTextColor(getResources().getColor(R.color.greyish_brown));
        Applanga.setText(progressText, Applanga.getString(getResources(), R.string.label_gpskin_reading_in_progress));

        switch (type)
        {
            case SEARCH:

                bluetoothLayout.setVisibility(VISIBLE);
                connectionFailedLayout.setVisibility(GONE);
                openBluetoothLayout.setVisibility(GONE);
                readingLayout.setVisibility(GONE);
                loadingIndicator.setVisibility(VISIBLE);
                checkboxImage.setVisibility(GONE);
                // Each SEARCH creates and posts a fresh timeout. Only CONNECTED removes pending
                // timeouts, so FAILED appears 30 seconds later unless a connection is reported
                // first.
                failureRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setLayoutState(BluetoothLayoutType.FAILED);
                    }
                };
                handler.postDelayed(failureRunnable, timeoutMillis);
                break;

            case CONNECTED:
                Applanga.setText(searchingText, Applanga.getString(getResources(), R.string.device_connected_gp_skin));
                openBluetoothLayout.setVisibility(GONE);
                bluetoothLayout.setVisibility(VISIBLE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(GONE);
                loadingIndicator.setVisibility(GONE);
                checkboxImage.setVisibility(VISIBLE);
                handler.removeCallbacks(failureRunnable);
                // Passing null removes every pending runnable on the shared handler, not only
                // failureRunnable. This includes older SEARCH timeouts and queued progress
                // updates.
                handler.removeCallbacksAndMessages(null);
                // The check mark stays on screen for 3000 ms (3 seconds), then the screen moves to
                // READING.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setLayoutState(BluetoothLayoutType.READING);
                    }
                }, 3000);
                break;
            case FAILED:
                bluetoothLayout.setVisibility(GONE);
                openBluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(VISIBLE);
                readingLayout.setVisibility(GONE);
                break;
            case DISCONNECTED:
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                openBluetoothLayout.setVisibility(VISIBLE);
                readingLayout.setVisibility(GONE);
                break;
            case READING:
                openBluetoothLayout.setVisibility(GONE);
                progressBar.setVisibility(INVISIBLE);
                webView.setVisibility(VISIBLE);
                progressText.setTextColor(getResources().getColor(R.color.greyish_brown));
                Applanga.setText(progressText, Applanga.getString(getResources(), R.string.label_gpskin_reading_in_progress));
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(VISIBLE);
                // Resetting progress and incrementing progressRun stops any running progress
                // thread and makes its queued updates no-ops. The bar stays hidden until
                // startProgress shows it.
                progress = 0;
                progressRun++;
                progressBar.setProgress(0);
                break;
            // This is the only case that makes the survey-next button visible, so the step can
            // only be saved with a result after a measurement has completed.
            case COMPLETE:
                openBluetoothLayout.setVisibility(GONE);
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(VISIBLE);
                webView.setVisibility(GONE);
                progressText.setTextColor(getResources().getColor(R.color.green));
                Applanga.setText(progressText, Applanga.getString(getResources(), R.string.label_gpskin_scan_complete));
                progressText.setVisibility(VISIBLE);
                surveyNextButton.setVisibility(VISIBLE);
                break;
            case DEFAULT:
                openBluetoothLayout.setVisibility(GONE);
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Builds four attributes in a fixed order (SCH, TEWL, Temperature, Humidity). Each one pairs a
     * measured value with a label and a unit string. Gson keeps list order, so this order is also
     * the order in the stored JSON.
     */
    private List<GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean> buildAttributes(SkinMeasurementResult event)
    {
        List<GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean> list = new ArrayList<>();
        list.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(event.getSch(), "SCH", "Count"));
        list.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(event.getTewl(), "TEWL", "Count"));
        list.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(event.getTemperature(), "Temperature", "Celsius"));
        list.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(event.getHumidity(), "Humidity", "Percentage"));
        return list;
    }

    /**
     * Prepends the contents of the editor.css asset in a style tag, enables JavaScript, and loads
     * the HTML with the script asset's URL as base URL, so relative references resolve against the
     * html asset folder.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadHtml(String htmlFormat, LocalWebView webView)
    {
        if (getContext() instanceof Activity)
        {
            webView.setCustomChromeClient((Activity) getContext());
        }

        webView.getSettings().setJavaScriptEnabled(true);

        String js = "file:///android_asset/html/quillEditorCustomScript.js";
        String css = ResUtils.readFile(getContext(), "html/editor.css");

        // Adds a width of 400 to every img tag, so <img src="a.png"> becomes <img width="400"
        // src="a.png">. The contains check only skips the replace when no image is present.
        if (htmlFormat.contains("<img"))
        {
            int maxWidth = 400;
            htmlFormat = htmlFormat.replace("<img", "<img width=\"" + maxWidth + "\"");
        }

        String html = "<style>" + css + "</style>" + htmlFormat;
        webView.loadDataWithBaseURL(js, html, "text/html", "utf-8", "");
    }

    /**
     * Called on the back path. For both web views it loads a blank page, stops loading, clears the
     * cache, detaches the chrome client and drops the reference. After it runs, webView stays null
     * until setLayoutState looks it up again.
     */
    private void releaseWebViews()
    {
        titleWebView.removeAllViews();
        titleWebView.loadUrl("about:blank");
        titleWebView.stopLoading();
        titleWebView.clearCache(true);
        titleWebView.setWebChromeClient(null);
        titleWebView = null;

        webView.removeAllViews();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.clearCache(true);
        webView.setWebChromeClient(null);
        webView = null;
    }

    private void storeResult(SkinMeasurementResult event)
    {
        // Replaces any earlier result. It stores the four attributes, the constant 1 and the
        // step's displayed question text, and onClick serializes all of this when survey-next is
        // pressed.
        surveyResult = new GpskinSurveyResult();
        GpskinSurveyResult.GpskinBean.ResultBean resultBean = new GpskinSurveyResult.GpskinBean.ResultBean(buildAttributes(event));
        surveyResult.gpskin = new GpskinSurveyResult.GpskinBean(resultBean, 1, stepResult.getDisplayQuestionText());
    }

    private void showInvalidMeasurementDialog()
    {
        // Builds a dialog that cannot be cancelled and keeps its builder in alertBuilder, so later
        // INVALID_MEASUREMENT events can show it again. Its OK button restarts the measurement
        // (READING, then startMeasure) and clears dialogShowing.
        alertBuilder = Applanga.setPositiveButton(Applanga.setTitle(new AlertDialog.Builder(getContext()), Applanga.getString(getResources(), R.string.label_gpskin_invalid_measurement)),
                Applanga.getString(getResources(), R.string.label_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        setLayoutState(BluetoothLayoutType.READING);
                        activity.deviceManager.startMeasure();
                        dialogShowing = false;
                    }
                })
                .setCancelable(false);
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    @Override
    public void initialize(Step step, StepResult result)
    {
        // The step must be a GpskinStep, and the context must be a ViewTaskActivity (cast below).
        // Either cast throws ClassCastException otherwise.
        this.gpskinStep = (GpskinStep) step;
        if (result == null)
        {
            result = new StepResult<>(step);
        }
        this.stepResult = result;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_gpskin_survey, this, true);

        // messageEnabled and message are only assigned when the step enables a message. Otherwise
        // messageEnabled keeps its false default.
        if (gpskinStep.isMessageEnabled())
        {
            messageEnabled = gpskinStep.isMessageEnabled();
            message = step.getAddMessage();
        }

        activity = (ViewTaskActivity) getContext();
        // Registering makes the @Subscribe handlers below receive the activity's device and
        // measurement events. Every exit path unregisters this view again.
        activity.registerEvent(this);
        activity.setLocale(new Locale("en"),getContext());
        bluetoothLayout = findViewById(R.id.rl_gpskin_bluetooth);
        readingLayout = findViewById(R.id.rl_gpskin_reading);
        connectionFailedLayout = findViewById(R.id.rl_gpskin_connection_failed);
        openBluetoothLayout = findViewById(R.id.rl_open_bluetooth);
        openBluetoothLayout.setVisibility(GONE);
        bluetoothLayout.setVisibility(GONE);
        connectionFailedLayout.setVisibility(GONE);

        surveyNextButton = findViewById(R.id.next_btn_survey);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        surveyNextButton.setOnClickListener(this);

        titleWebView = findViewById(R.id.assessment_title_wv);
        webView = findViewById(R.id.webview);
        progressText = findViewById(R.id.tv_progress);
        assessmentImage = findViewById(R.id.assessmentIv);
        String assessmentImageName = gpskinStep.getImage();
        if (assessmentImageName != null)
        {
            Drawable drawable = ResUtils.getDrawableFromAssets(getContext(), assessmentImageName);

            if (drawable != null)
            {
                assessmentImage.setImageDrawable(drawable);
            }
        }

        progressBar = findViewById(R.id.progressBar);
        // Draws the progress bar at 60% of its normal height.
        progressBar.setScaleY(0.6F);

        progressBar.setVisibility(View.INVISIBLE);

        searchingText = findViewById(R.id.searching_tv);
        checkboxImage = findViewById(R.id.checkbox_iv);
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setIndicator("BallSpinFadeLoaderIndicator");
        skipNextText = findViewById(R.id.skip_next);
        skipNextText.setOnClickListener(this);
        // The skip link is only offered for optional steps.
        if (gpskinStep.optional)
        {
            skipNextText.setVisibility(VISIBLE);
        }
        else
        {
            skipNextText.setVisibility(GONE);
        }
        titleWebView.setVisibility(VISIBLE);
        loadHtml(gpskinStep.formattedTitle, titleWebView);

        webView.setVisibility(View.VISIBLE);
        loadHtml(step.getFormattedBody(), webView);

        if (messageEnabled && !messageShown)
        {
            ViewUtils.showPopUpDialog(getContext(), message).show();
            messageShown = true;
        }

        // With no connected device, shows SEARCH and initializes the device layer. setupDevice
        // then shows CONNECTED if a connection now exists, or applies SEARCH again and starts a
        // scan or requests Bluetooth.
        if (!activity.isDeviceConnected)
        {
            setLayoutState(BluetoothLayoutType.SEARCH);
            activity.initGpSkin();
            setupDevice();
        }
        else
        {
            // Already connected, so the screen goes straight to READING and a measurement starts.
            setLayoutState(BluetoothLayoutType.READING);
            activity.deviceManager.startMeasure();
        }
        setFilterTouchesWhenObscured(true);
    }

    /**
     * Returns if the step layout consumed the back event or not
     *
     * @return true if step layout handled back event, false otherwise
     */
    @Override
    public boolean isBackEventConsumed()
    {
        // Releases the web views, reports the previous-step action without a result and
        // unregisters from events. Returning false leaves the back event unconsumed.
        releaseWebViews();
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, gpskinStep, null);
        activity.unRegisterEvent(this);
        return false;
    }

    /**
     * Shows the bar and text, takes a new run id, and starts a background thread. The thread posts
     * the values 0 through 100 to the main handler, one every 100 ms, which is about 10 seconds
     * for the 101 values. It stops early once progressRun changes.
     */
    public void startProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        Applanga.setText(progressText, Applanga.getString(getResources(), R.string.label_gpskin_reading_in_progress));
        progress = 0;
        final int runId = ++progressRun;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int value = 0;
                while (value <= 100 && runId == progressRun)
                {
                    final int current = value;
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            // Checked again on the main thread, because a new run may have started
                            // between the post and its execution.
                            if (runId == progressRun)
                            {
                                progress = current;
                                progressBar.setProgress(progress);
                            }
                        }
                    });
                    try
                    {
                        // Sleep for 100 milliseconds.
                        // Just to display the progress slowly
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only printed, and the loop goes on to the next value.
                        e.printStackTrace();
                    }
                    value += 1;
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.next_btn_survey:
                // surveyResult was set by storeResult before COMPLETE made this button visible.
                // Its JSON becomes the step result passed with the next action.
                String result = new Gson().toJson(surveyResult);
                stepResult.setResult(result);
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, gpskinStep, stepResult);
                // Leaving the step unregisters the layout from activity events.
                activity.unRegisterEvent(this);
                break;
            // SEARCH runs first, so if setupDevice chooses CONNECTED, its views apply and the
            // new timeout is removed.
            case R.id.next_btn:
                setLayoutState(BluetoothLayoutType.SEARCH);
                setupDevice();
                break;
            case R.id.skip_next:
                // Skipping moves forward with a null result, so no measurement is saved.
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, gpskinStep, null);
                activity.unRegisterEvent(this);
        }

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }


    /**
     * If the activity reports a connection, shows CONNECTED, which after 3 seconds moves to
     * READING. Otherwise it shows SEARCH and either scans or asks for Bluetooth to be enabled. A
     * missing manager or adapter is only logged, and the screen stays in SEARCH until the timeout
     * shows FAILED.
     */
    public void setupDevice()
    {
        if (this.activity.isDeviceConnected)
        {
            setLayoutState(BluetoothLayoutType.CONNECTED);
        }
        else
        {
            setLayoutState(BluetoothLayoutType.SEARCH);
            bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null)
            {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null)
                {
                    // Scanning needs both an enabled adapter and an initialized activity.
                    if (bluetoothAdapter.isEnabled() && activity.isInitialize)
                    {
                        activity.scanDevice();
                    }
                    else
                    {
                        // Also reached when Bluetooth is already on but activity.isInitialize is
                        // false.
                        bluetoothAdapter.enable();
                    }
                }
                else
                {
                    AppLogger.d(TAG, "Bluetooth Adapter is not initiated.");
                }
            }
            else
            {
                AppLogger.d(TAG, "Bluetooth Manager is not initiated.");
            }
        }
    }

    @Subscribe
    public void onEvent(GpSkinMeasurement event)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {

            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Runs on the main handler because the view updates must happen on the UI thread. It stores
     * the values, shows COMPLETE and then ends the device measurement.
     */
    @Subscribe
    public void onEvent(SkinMeasurementResult event)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                storeResult(event);
                setLayoutState(BluetoothLayoutType.COMPLETE);
                activity.deviceManager.finishMeasure();
            }
        });
    }

    /**
     * Maps device status events to screen states. Each event is handled in a runnable posted to a
     * new main-looper handler, so the handling always runs on the UI thread.
     */
    @Subscribe
    public void onEvent(final ViewTaskActivity.GpSkinCallbacks event)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                switch (event)
                {
                    case INVALID_MEASUREMENT:
                        if (!dialogShowing)
                        {
                            // The first invalid measurement builds the dialog and calls
                            // finishMeasure. Later ones reuse the saved builder and show a new
                            // dialog without calling finishMeasure.
                            if (alertBuilder == null)
                            {
                                try
                                {
                                    showInvalidMeasurementDialog();
                                    activity.deviceManager.finishMeasure();
                                }
                                catch (Exception e)
                                {
                                    AppLogger.e(LogTags.DEVICE, "Exception on device manager finish measure", e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                alertBuilder.create().show();
                            }
                            dialogShowing = true;
                        }
                        break;
                    case FAILED:
                        setLayoutState(BluetoothLayoutType.FAILED);
                        AppLogger.d("DISCONNECTED","DISCONNECTED");
                        break;
                    case START:
                        setLayoutState(BluetoothLayoutType.READING);
                        // READING hides the bar and starts a new progress run. The body text is
                        // then hidden, and startProgress begins the visible progress run.
                        webView.setVisibility(GONE);
                        startProgress();

                        AppLogger.d("START","START");
                        break;
                    case DISCONNECTED:
                        setLayoutState(BluetoothLayoutType.DISCONNECTED);
                        AppLogger.d("DISCONNECTED","DISCONNECTED");
                        break;
                    case READY:
                        AppLogger.d("READY","READY");
                        break;
                    case DONE:
                        AppLogger.d("DONE","DONE");
                        // Turns Bluetooth off only if setupDevice obtained an adapter in this
                        // instance.
                        if (bluetoothAdapter != null)
                        {
                            bluetoothAdapter.disable();
                        }
                        break;
                    case CONNECTED:
                        AppLogger.d("CONNECTED","CONNECTED");
                        // Shows the check mark, clears pending timeouts and moves to READING after
                        // 3 seconds.
                        setLayoutState(BluetoothLayoutType.CONNECTED);
                        break;
                }
            }
        };
        mainHandler.post(myRunnable);
    }
}
