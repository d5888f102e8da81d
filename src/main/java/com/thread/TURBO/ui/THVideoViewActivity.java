/*
 * Runs a video visit on the OpenTok SDK. Credentials come from the start intent or from a
 * TelehealthHelper lookup, and a connection starts only once camera and microphone permission is
 * granted. After the session connects, the activity publishes its own camera and subscribes to
 * each remote stream. One subscriber is chosen as main (a screen share first, if any) and shown in
 * the zoom layout; the others, plus the local preview, fill a grid. Session signals drive
 * recording consent, and every way a call can end goes through showEndingProgress, which returns
 * to MainActivity after a three-second progress dialog.
 */
package com.thread.TURBO.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import resources.FontHelper;

import telehealth.TelehealthHelper;
import telehealth.VideoGridAdapter;
import telehealth.VideoGridItem;

import com.applanga.android.Applanga;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.ui.layout.telehealth.videocall.AutoFitGridLayoutManager;
import com.thread.TURBO.utils.Util;
import com.thread.widget.ZoomFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.talberia.backbone.ui.PinCodeActivity;

/**
 * One instance receives the session, signal, publisher, subscriber, helper and click callbacks, so
 * all of them share the fields below and must keep them consistent.
 */
public class THVideoViewActivity extends PinCodeActivity
        implements Session.SessionListener, Session.SignalListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, TelehealthHelper.Listener, View.OnClickListener {

    private static final String TAG        = THVideoViewActivity.class.getSimpleName();

    private ZoomFrameLayout    zoomLayout;
    private FrameLayout        publisherContainer;

    private RelativeLayout     mainLayout;
    private RecyclerView       gridView;
    private RelativeLayout     footerView;
    protected String           apiKey;
    protected String           sessionId;
    protected String           token;
    protected String           appointmentId;
    protected String           callType;
    private Session            session;
    private Publisher          publisher;
    private Button             activitiesButton;
    private Chronometer        callTimer;

    /**
     * Remote subscribers in the order their streams arrived. The first entry is the fallback main
     * view when no screen share exists, and an empty list is what starts the call timer on the
     * next arrival.
     */
    private final List<Subscriber>              subscribers        = new ArrayList<>();
    /**
     * Lets onStreamDropped find the Subscriber built for a Stream; a dropped stream that has no
     * entry here is ignored.
     */
    private final HashMap<Stream, Subscriber>   streamSubscribers  = new HashMap<>();
    /**
     * Rebuilt by updateSubscriberViews on every change to hold every subscriber except the main
     * one; showMainSubscriber reads its size, so it must be filled before that call.
     */
    private final ArrayList<Subscriber>         secondarySubscribers = new ArrayList<>();
    /**
     * Backing list for the grid adapter, cleared and refilled by updateGrid. Whenever it is
     * non-empty, its last entry wraps the local publisher rather than a subscriber.
     */
    private       ArrayList<VideoGridItem>      gridItems          = new ArrayList<>();
    private       VideoGridAdapter              gridAdapter        = null;

    private       boolean                       speakerOn          = true;
    private       boolean                       videoOn            = true;
    private       boolean                       muted              = false;
    /**
     * Set only by the scheduled branch of cancelCall, so onDisconnected skips the call_ended toast
     * when the user hung up that way.
     */
    private boolean                       callEndedByUser    = false;
    /**
     * Latch for showEndingProgress; it is never reset, so a second end request during the same
     * activity instance does nothing.
     */
    private boolean                       ending             = false;

    private TelehealthHelper                    telehealthHelper   = null;

    /**
     * The extra key must stay identical to the one onCreate reads back, or the activity starts
     * with null credentials.
     */
    public static Intent getStartIntent(Context context, THVideoData videoData) {
        Intent intent = new Intent(context, THVideoViewActivity.class);
        intent.putExtra("THVideoViewActivity.ExtraData", videoData);
        return intent;
    }

    /**
     * Android calls this instead of recreating the activity only for changes it declares it
     * handles; the layout is rebuilt here with fresh params each time.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Portrait stacks the main view above the grid, which is pinned to the bottom edge, and
        // shows the call controls footer.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayoutParams.addRule(RelativeLayout.ABOVE, gridView.getId());
            mainLayout.setLayoutParams(mainLayoutParams);
            footerView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);

            gridView.setLayoutParams(layoutParams);
            // The grid stays hidden in portrait when there are no secondary items, leaving the
            // publisher container to show the local preview.
            gridView.setVisibility(gridItems.isEmpty() ? View.GONE : View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayoutParams.addRule(RelativeLayout.START_OF, gridView.getId());
            mainLayout.setLayoutParams(mainLayoutParams);
            footerView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            gridView.setLayoutParams(layoutParams);

            // Landscape hides the footer and the grid so the main view can use the whole screen;
            // setFullScreenMode allows landscape only while a screen share is the main view.
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does nothing beyond logging; leaving the call has
        // to go through the end or cancel controls.
        AppLogger.debug(TAG, "onBackPressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_th_video_call_view);

        telehealthHelper = new TelehealthHelper(getApplicationContext(), this, MainApp.teleHealthService);

        // If the extra is missing, apiKey stays null, and a granted permission result then asks
        // telehealthHelper for the session by appointmentId.
        THVideoData videoData = getIntent().getParcelableExtra("THVideoViewActivity.ExtraData");

        if (videoData != null) {
            apiKey        = videoData.getApiKey();
            sessionId     = videoData.getSessionId();
            token         = videoData.getToken();
            appointmentId = videoData.getAppointmentId();
            callType      = videoData.getType();
        }

        zoomLayout = findViewById(R.id.main_view);
        publisherContainer = findViewById(R.id.publisher_view);
        activitiesButton   = findViewById(R.id.activitiesBtn);
        gridView = findViewById(R.id.recycler_grid_view);
        mainLayout = findViewById(R.id.rl_main_view);
        footerView = findViewById(R.id.footer_view);
        callTimer = findViewById(R.id.call_duration_chronometer);

        findViewById(R.id.frame_end_call).setOnClickListener(this);
        findViewById(R.id.frame_mute).setOnClickListener(this);
        findViewById(R.id.frame_speaker).setOnClickListener(this);
        findViewById(R.id.frame_video).setOnClickListener(this);
        findViewById(R.id.frame_cross).setOnClickListener(this);
        findViewById(R.id.frame_camera).setOnClickListener(this);
        findViewById(R.id.recording_view).setOnClickListener(this);
        activitiesButton.setOnClickListener(this);

        // No connection is made here; connecting waits for onRequestPermissionsResult with request
        // code 101.
        requestPermissions();
        initGrid();

        Util.cancelNotification(this, 0);
    }

    @Override
    protected void onDestroy() {

        // Clears the in-progress flag that onStart sets, so it stays true for as long as this
        // activity instance lives.
        PreferenceStore.put(PreferenceKeys.CALL_IN_PROGRESS, Boolean.FALSE);
        super.onDestroy();
    }


    @Override // BaseSessionListener methods
    public void onConnected(Session session) {
        AppLogger.debug(TAG, "onConnected: Connected to session: " + session.getSessionId());

        // Publishing must wait until the session is connected, which is why the publisher is built
        // here and not in onCreate.
        initPublisher();
        this.session.publish(publisher);
    }

    @Override
    public void onDisconnected(Session session) {
        AppLogger.debug(TAG, "onDisconnected: Disconnected from session: " + session.getSessionId());

        PreferenceStore.put(PreferenceKeys.ACCOUNT_ON_CALL, false);

        // A disconnect from the server side ends the screen the same way a local hang-up does; the
        // ending latch stops a double transition when both happen.
        showEndingProgress();

        if (!callEndedByUser) {
            Toast.makeText(this, Applanga.getString(getResources(), R.string.call_ended), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        AppLogger.debug(TAG, "onStreamReceived: Stream Received: " + stream.getStreamId() + " in the session: " + session.getSessionId());

        // The first received stream swaps the loading view for the footer and the activities
        // button.
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        findViewById(R.id.footer_view).setVisibility(View.VISIBLE);
        activitiesButton.setVisibility(View.VISIBLE);

        Subscriber subscriber = new Subscriber.Builder(this, stream).build();
        // Screen shares are scaled to fit so no shared content is cropped, while camera streams
        // fill the view and may be cropped.
        if (Stream.StreamVideoType.StreamVideoTypeScreen == subscriber.getStream().getStreamVideoType()) {
            subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FIT);
        } else {
            subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        }
        subscriber.setSubscriberListener(this);
        this.session.subscribe(subscriber);

        // The timer starts only when the first remote stream arrives, so it measures time with
        // another participant and not time spent connecting.
        if (subscribers.isEmpty()) {
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.start();
        }

        subscribers.add(subscriber);
        // The subscriber is added to both collections; onStreamDropped removes it from both to
        // keep them in step.
        streamSubscribers.put(stream, subscriber);

        // bring into view the new stream
        updateSubscriberViews();
    }

    /**
     * Returns the first subscriber whose stream is a screen share, or else the first subscriber.
     * It needs a non-empty list, since get(0) throws on an empty one; both callers run it only
     * when at least one subscriber exists.
     */
    private Subscriber findScreenSubscriber() {

        Subscriber result = subscribers.get(0);
        for (Subscriber s : subscribers) {

            if (s.getStream() != null) {

                if (s.getStream().getStreamVideoType() == Stream.StreamVideoType.StreamVideoTypeScreen) {

                    result = s;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        AppLogger.debug(TAG, "onStreamDropped: Stream Dropped: " + stream.getStreamId() + " in session: " + session.getSessionId());

        // Streams are looked up through the map so a drop for a stream never subscribed here
        // returns early without touching the views.
        Subscriber subscriber = streamSubscribers.get(stream);
        if (subscriber == null) {
            return;
        }

        subscribers.remove(subscriber);
        streamSubscribers.remove(stream);

        // When the last remote stream leaves, the call is over: the timer stops, both video areas
        // are cleared and the ending path starts.
        if (subscribers.isEmpty()) {

            findViewById(R.id.footer_view).setVisibility(View.GONE);
            callTimer.stop();
            zoomLayout.removeAllViews();
            publisherContainer.removeAllViews();

            // subscribers is already empty at this point, so cleanupSession only unpublishes the
            // local stream and disconnects.
            cleanupSession();
            showEndingProgress();
        } else {
            updateSubscriberViews();
        }
    }

    private void showEndingProgress() {
        // Ending is asked for by the end/cancel taps, the last dropped stream and onDisconnected,
        // often two of them for one call; MainActivity is opened once.
        if (ending) {
            return;
        }
        ending = true;
        Util.showProgressDialog(this, Applanga.getString(getResources(), R.string.progress_message), false);

        // The 3000 ms delay keeps the progress dialog visible before goToMain. The no-argument
        // Handler posts to the looper of the calling thread, which here is the UI thread the
        // callbacks run on.
        new Handler().postDelayed(() -> goToMain(), 3000);
    }

    private void goToMain() {
        Util.hideProgressDialog();

        // MainActivity is started before finish, so this activity leaves the back stack once the
        // call screen closes.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onError(Session session, final OpentokError opentokError) {
        AppLogger.error(TAG, "onError: Session Listener: " + opentokError.getErrorDomain() + " : " +
                opentokError.getErrorCode() + " - " + opentokError.getMessage() + " in session: " + session.getSessionId());

        // Session, publisher and subscriber errors all go through handleError, so any SDK error
        // ends the call.
        handleError(opentokError);
    }

    @Override // SignalListener methods
    public void onSignalReceived(Session session, String type, String data, Connection connection) {

        // Only signals of type signal_type are handled, and both type and data are compared
        // without regard to case; each branch checks one data value.
        if(type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_requested")) {
            showRecordingRequest(session);
        }
        if(type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_timeout")) {
            Util.dismissAlertDialog();
        }
        if(type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_start")) {
            Toast.makeText(this, Applanga.getString(getResources(), R.string.recording_label_started), Toast.LENGTH_SHORT).show();
            // While recording, the timer text uses a different color and the recording_view
            // becomes visible; tapping it offers to stop recording.
            callTimer.setTextColor(getResources().getColor(R.color.background_truclinic2));

            findViewById(R.id.recording_view).setVisibility(View.VISIBLE);
        }
        if(type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_stopped")) {
            Toast.makeText(this, Applanga.getString(getResources(), R.string.recording_label_ended), Toast.LENGTH_SHORT).show();
            callTimer.setTextColor(getResources().getColor(R.color.white));

            findViewById(R.id.recording_view).setVisibility(View.INVISIBLE);
        }
    }

    @Override // PublisherListener methods
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        AppLogger.debug(TAG, "onStreamCreated: Publisher Stream Created. Own stream " + stream.getStreamId());
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        AppLogger.debug(TAG, "onStreamDestroyed: Publisher Stream Destroyed. Own stream " + stream.getStreamId());
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        AppLogger.error(TAG, "onError: Publisher Listener: " + opentokError.getErrorDomain() + " : " + opentokError.getErrorCode() + " - " + opentokError.getMessage());

        handleError(opentokError);
    }

    @Override // SubscriberListener methods
    public void onConnected(SubscriberKit subscriberKit) {
        AppLogger.debug(TAG, "onConnected: Subscriber connected. Stream: " + subscriberKit.getStream().getStreamId());
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        AppLogger.debug(TAG, "onDisconnected: Subscriber disconnected. Stream: " + subscriberKit.getStream().getStreamId());
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        AppLogger.error(TAG, "onError: " + opentokError.getErrorDomain() + " : " +
                opentokError.getErrorCode() + " - " + opentokError.getMessage());

        handleError(opentokError);
    }

    @Override
    public void onSessionEnded() {
        showEndingProgress();
    }

    @Override
    public void onTeleHealthSession(TeleHealthSessionResponse response) {

        // A null status, Cancelled or Complete ends the screen with a hang-up toast; any other
        // status is treated as a live session to join.
        if (response.status == null || response.status.equals("Cancelled") || response.status.equals("Complete")) {

            Toast.makeText(this, Applanga.getString(getResources(), R.string.pi_hangup_call_message), Toast.LENGTH_LONG).show();
            showEndingProgress();
        } else {

            apiKey        = response.apiKey;
            sessionId     = response.sessionId;
            token         = response.token;
            callType      = response.type;

            // Appointment records are updated to status 5 only for calls not typed Unscheduled;
            // cancelCall writes 10 to the same two stores.
            if (callType != null && !callType.equals("Unscheduled")) {
                MainApp.appointmentDao(this).update(5, response.appointmentId);
                MainApp.getSiteTeamVisitAppointmentHelper(this).update(5, response.appointmentId);
                MainApp.dataProvider.getSyncManager().fetchTeleHealthSiteInfo(this);
            }

            // This is the connection path when the start intent carried no credentials and they
            // were fetched after permission was granted.
            connectSession(apiKey, sessionId, token);
        }
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        AppLogger.info(TAG, "TH message from API call: %s", message);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }

    private void connectSession(String apiKey, String sessionId, String token) {
        session = new Session.Builder(this, apiKey, sessionId).build();
        session.setSessionListener(this);
        session.setSignalListener(this);
        session.connect(token);
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
    }

    private void showPermissionDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog cannot be cancelled, and its only button opens app settings, so the user
        // cannot stay on the call screen without permissions.
        Applanga.setPositiveButton(Applanga.setMessage(builder, message).setCancelable(false), Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> onSettingsDialogClick(dialog, which)).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Sets the pin auto-lock time to 60 * 1000 = 60000 before anything else, each time a
        // permission result arrives.
        MainApp.storageAccess.getPinCodeConfig().setPinAutoLockTime(60 * 1000);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101) {

            boolean granted = false;
            // If request is cancelled, the result arrays are empty.
            for (int i: grantResults) {

                // All results must be granted. For [GRANTED, DENIED] the loop breaks with false,
                // and an empty array leaves it false, so a cancelled request also shows the
                // dialog.
                if (i == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                // A non-null apiKey means the intent already carried credentials; without them the
                // session comes back later through onTeleHealthSession.
                if (apiKey != null) {
                    connectSession(apiKey, sessionId, token);
                } else {

                    telehealthHelper.getTeleHealthSession(appointmentId);
                }
            } else {

                showPermissionDialog(Applanga.getString(getResources(), R.string.enable_permission_telehealth));
            }
        }
    }

    private void onSettingsDialogClick(DialogInterface dialog, int which) {
        openAppSettings();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 102 is matched in onActivityResult so the permission request is repeated on
        // return from settings.
        startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            // Asking again on return keeps the user in the permission loop until both permissions
            // are granted.
            requestPermissions();
        }
    }

    protected void onResume() {
        super.onResume();

        // Session is null until connectSession runs and again after endCall or cancelCall, so the
        // lifecycle is forwarded only while a session exists.
        if (session != null) {
            session.onResume();
        }
    }

    protected void onPause() {
        super.onPause();

        if (session != null) {
            session.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // ACCOUNT_ON_CALL is set true on every start but cleared only in onDisconnected and
        // cancelCall.
        PreferenceStore.put(PreferenceKeys.ACCOUNT_ON_CALL, true);
        PreferenceStore.put(PreferenceKeys.CALL_IN_PROGRESS, Boolean.TRUE);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.frame_cross:
                cancelCall();
                break;
            case R.id.frame_camera:
                switchCamera();
                break;
            case R.id.frame_video:
                toggleVideo();
                break;
            case R.id.frame_speaker:
                toggleSpeaker();
                break;
            case R.id.frame_mute:
                toggleMute();
                break;
            case R.id.frame_end_call:
                endCall();
                break;
            case R.id.activitiesBtn:
                openActivities();
                break;
            case R.id.recording_view:
                onRecordingClicked();
                break;
        }
    }

    private void handleError(OpentokError error) {
        // The user sees only a generic connection_lost toast; the error domain and message go to
        // the log.
        AppLogger.debug(TAG, error.getErrorDomain().name() +": " +error.getMessage() + " Please, see the logcat.");
        Toast.makeText(this, Applanga.getString(getResources(), R.string.connection_lost), Toast.LENGTH_LONG).show();

        showEndingProgress();
    }

    private void cleanupSession() {

        if (session != null) {
            // Each remaining subscriber is unsubscribed before the publisher is unpublished and
            // the session disconnects.
            if (!subscribers.isEmpty()) {
                for (Subscriber subscriber : subscribers) {
                    session.unsubscribe(subscriber);
                }
            }

            if (publisher != null) {
                session.unpublish(publisher);
                publisher = null;
            }

            session.disconnect();
        }
    }

    private void endCall() {
        // Nulling the session makes repeated end taps do nothing and stops onResume, onPause and
        // the recording tap from using it.
        if(session != null) {
            session.disconnect();
            session = null;

            showEndingProgress();

        }
    }

    private void cancelCall() {
        PreferenceStore.put(PreferenceKeys.ACCOUNT_ON_CALL, false);

        // Unscheduled calls are cancelled through telehealthHelper and do not disconnect here; the
        // other branch disconnects at once.
        if (callType != null && callType.equals("Unscheduled")) {
            telehealthHelper.cancelUnscheduledCall(appointmentId);
        } else {
            callEndedByUser = true;

            // When no session exists yet, a scheduled cancel only clears the pref and sets
            // callEndedByUser, and no ending screen is shown.
            if (session != null) {
                session.disconnect();
                session = null;

                MainApp.appointmentDao(this).update(10, appointmentId);
                MainApp.getSiteTeamVisitAppointmentHelper(this).update(10, appointmentId);
                MainApp.dataProvider.getSyncManager().fetchTeleHealthSiteInfo(this);

                showEndingProgress();
            }
        }
    }

    private void switchCamera() {
        if(publisher != null) {
            publisher.cycleCamera();
        }
    }

    private void toggleVideo() {
        // Flips whether local video is sent and swaps the icon to match; the publisher must
        // already exist, which happens only after onConnected.
        if(videoOn) {
            videoOn = false;
            publisher.setPublishVideo(false);
            ((ImageView) findViewById(R.id.iv_video_icon)).setImageDrawable(FontHelper.getDrawable(getResources(), R.drawable.ic_video_camera_off, getTheme()));
        } else {
            videoOn = true;
            publisher.setPublishVideo(true);
            ((ImageView) findViewById(R.id.iv_video_icon)).setImageDrawable(FontHelper.getDrawable(getResources(), R.drawable.ic_video_camera, getTheme()));
        }
    }

    private void toggleSpeaker() {
        if (speakerOn) {
            speakerOn = false;

            // Switching to the handset earpiece also stops receiving audio from every current
            // subscriber through the loop below.
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
            ((ImageView)findViewById(R.id.iv_speaker_icon)).setImageDrawable(FontHelper.getDrawable(getResources(), R.drawable.mute_speaker, getTheme()));
        } else {
            speakerOn = true;

            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
            ((ImageView)findViewById(R.id.iv_speaker_icon)).setImageDrawable(FontHelper.getDrawable(getResources(), R.drawable.speaker_icon, getTheme()));
        }

        // This loop reaches only the subscribers present now; streams that arrive later are not
        // changed by it.
        for(Subscriber subscriber: subscribers) {
            subscriber.setSubscribeToAudio(speakerOn);
        }
    }

    private void toggleMute() {
        // Flips whether the local microphone is sent and swaps the icon; like toggleVideo, it
        // depends on the publisher built in onConnected.
        if (muted) {
            muted = false;
            publisher.setPublishAudio(true);
            ((ImageView) findViewById(R.id.iv_mute_icon)).setImageDrawable(FontHelper.getDrawable(getResources(), R.drawable.mic_unmute, getTheme()));
        } else {
            muted = true;
            publisher.setPublishAudio(false);
            ((ImageView)findViewById(R.id.iv_mute_icon)).setImageDrawable(FontHelper.getDrawable(getResources(), R.drawable.mic_mute, getTheme()));
        }
    }

    private void showRecordingRequest(final Session session) {

        // The allow and deny callbacks capture the session passed in here and reply with
        // recording_accepted or recording_denied.
        Util.showAlertDialog(this, "", Applanga.getString(getResources(), R.string.recording_popup_message), Applanga.getString(getResources(), R.string.recording_label_allow), Applanga.getString(getResources(), R.string.recording_label_dont_allow), view -> allowRecording(session, view), view -> denyRecording(session, view));
    }

    private static void allowRecording(final Session session, View dialogView) {

        // The reply signal goes out with the same signal_type type that onSignalReceived filters
        // on.
        session.sendSignal("signal_type", "recording_accepted");
    }

    private static void denyRecording(final Session session, View dialogView) {

        session.sendSignal("signal_type", "recording_denied");
    }

    private void onRecordingClicked() {

        // Without a session, for example after endCall, tapping the recording indicator does
        // nothing.
        if(session!= null)
            showStopRecordingDialog(session);
    }

    private void showStopRecordingDialog(final Session session) {

        Util.showAlertDialog(this, "", Applanga.getString(getResources(), R.string.recording_popup_stop_message), Applanga.getString(getResources(), R.string.yes), Applanga.getString(getResources(), R.string.label_cancel), view -> stopRecording(session, view));
    }

    private static void stopRecording(final Session session, View dialogView) {

        // Sending this only asks for a stop; the indicator is hidden when a recording_stopped
        // signal comes back.
        session.sendSignal("signal_type", "recording_stop_requested");
    }

    private void initPublisher() {
        publisher = new Publisher.Builder(this).build();
        publisher.setPublisherListener(this);
        // The local preview fills its view in the same way camera subscribers do.
        publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
    }

    private void initGrid() {

        // The grid starts empty, with the adapter built on this list, and updateGrid later
        // replaces both its contents and the adapter.
        gridItems = new ArrayList<>();

        gridAdapter = new VideoGridAdapter(this, gridItems, null);
        gridView.setAdapter(gridAdapter);

        // Uses the full display width in pixels from system resources, not the measured width of
        // the RecyclerView.
        int viewWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(this, viewWidth);
        gridView.setLayoutManager(layoutManager);
    }

    private boolean onScreenTouch(View v, MotionEvent event) {

        // Zoom is enabled again on each touch, and returning false leaves the event unconsumed so
        // the zoom layout still receives it.
        zoomLayout.enableZoom(this);
        return false;
    }

    private void setFullScreenMode(Boolean fullScreenSharingMode) {

        if (fullScreenSharingMode) {

            // Sensor orientation, which allows landscape, is used only while a screen share is the
            // main view; otherwise the screen is locked to portrait and the zoom touch listener is
            // removed.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            zoomLayout.setOnTouchListener((view, motionEvent) -> onScreenTouch(view, motionEvent));
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            zoomLayout.setOnTouchListener(null);
        }

    }

    private void updateSubscriberViews() {

        // With camera A, screen B and camera C, B becomes main and A and C become secondary,
        // comparing stream ids.
        secondarySubscribers.clear();

        Subscriber screenSubscriber = findScreenSubscriber();
        for (Subscriber s : subscribers) {

            if (screenSubscriber != null && !screenSubscriber.getStream().getStreamId().equals(s.getStream().getStreamId())) {
                secondarySubscribers.add(s);
            }
        }

        // The main subscriber is shown before the grid is rebuilt, and it reads
        // secondarySubscribers, which is already filled at this point.
        showMainSubscriber(screenSubscriber);

        updateGrid(secondarySubscribers);

        // Full-screen mode follows the main subscriber's stream type, so the orientation lock
        // changes whenever a screen share starts or ends.
        setFullScreenMode(Stream.StreamVideoType.StreamVideoTypeScreen == screenSubscriber.getStream().getStreamVideoType());
    }

    private void updateGrid(ArrayList<Subscriber> subscribersList) {

        gridItems.clear();

        for(Subscriber s : subscribersList) {

            gridItems.add(new VideoGridItem(null, s));
        }

        // With no secondary subscribers, the local preview moves out of the grid into its own
        // container and the grid is hidden.
        if (gridItems.isEmpty()) {

            // The view must be removed from its old parent before addView, because a View can have
            // only one parent.
            detachFromParent(publisher.getView());
            publisherContainer.addView(publisher.getView());
            publisherContainer.setVisibility(View.VISIBLE);

            gridView.setVisibility(View.GONE);
        } else {

            publisherContainer.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            // The publisher is added after the subscribers, so the local preview is always the
            // last grid cell.
            gridItems.add(new VideoGridItem(publisher, null));

            gridAdapter = new VideoGridAdapter(this, gridItems, null);
            gridView.setAdapter(gridAdapter);

            int viewWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            // With more than two items the layout manager gets half the screen width: A and C plus
            // the publisher make 3 items and get half, while one subscriber plus the publisher get
            // full width.
            if (gridItems.size() > 2) {
                viewWidth /= 2;
            }

            AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(this, viewWidth);
            gridView.setLayoutManager(layoutManager);
        }
    }

    private void detachFromParent(View view) {

        ViewParent viewParent = view.getParent();

        // This clears every child of the old parent, not only the given view, so any other view in
        // that container is removed as well.
        if (viewParent != null) {

            ((ViewGroup) viewParent).removeAllViews();
        }
    }

    private void showMainSubscriber(Subscriber subscriber) {
        if (subscriber != null) {

            detachFromParent(subscriber.getView());

            zoomLayout.removeAllViews();
            zoomLayout.addView(subscriber.getView());

            // The name and role overlay is shown only when other participants appear in the grid.
            if (secondarySubscribers.size() > 0) {

                findViewById(R.id.name_role_view).setVisibility(View.VISIBLE);
            } else {

                findViewById(R.id.name_role_view).setVisibility(View.GONE);
            }

            ArrayList<String> nameAndRole = getSubscriberInfo(subscriber);
            // Labels are set only when both values were parsed; otherwise the text from a previous
            // main subscriber stays.
            if (nameAndRole.size() > 1) {

                Applanga.setText((TextView) findViewById(R.id.tv_name), nameAndRole.get(1));
                Applanga.setText((TextView)findViewById(R.id.tv_role), nameAndRole.get(0));
            }
        }
    }

    // Connection data is a ';'-separated list of key=value pairs; entries 1 and 2 hold role and name.
    private ArrayList<String> getSubscriberInfo(Subscriber subscriber) {

        // The data string is set by whoever created the remote connection, so its format is not
        // checked beyond the parsing below.
        String connectionData = subscriber.getStream().getConnection().getData();

        ArrayList<String> nameAndRole = new ArrayList<>();
        try {
            String[] arrData = connectionData.split(";");

            // For "a=1;role=R;name=N", arrData[1] is "role=R", so R is added first and N second;
            // showMainSubscriber puts index 1 into tv_name and index 0 into tv_role.
            String[] arrRole = arrData[1].split("=");
            nameAndRole.add(arrRole[1]);

            String[] arrName = arrData[2].split("=");
            nameAndRole.add(arrName[1]);
        } catch (Exception e) {
            AppLogger.error("Subscriber", "Get subscriber info : " + e.getMessage());
        }

        return nameAndRole;
    }

    private void openActivities() {

        Intent intent = new Intent(this, MainActivity.class);
        // The extra names this activity's class for MainActivity. Because this activity is not
        // finished, the call keeps running underneath.
        intent.putExtra("telehealth_caller_activity", THVideoViewActivity.class.getName());
        startActivity(intent);
    }
}
