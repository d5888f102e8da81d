/*
 * Exercises THVideoViewActivity through the OpenTok Session as it behaves in this test setup. join
 * fetches the call's credentials through MainApp.teleHealthService, starts the screen with them,
 * grants camera and microphone, and looks up the Session by its id. The tests then act as the far
 * side with remoteStreamJoins, remoteSignal and remoteStreamLeaves, and check the views, the
 * session state and the ACCOUNT_ON_CALL flag. join sets both activity and session, so every test
 * calls it first.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.model.TeleHealthSessionResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import callbacks.ResultCallback;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * The video call screen with the video SDK stand-in, against the study server stand-in: the call
 * of APPT-1 (alex's video visit), the site team's side driven through the stand-in's far end.
 */
@RunWith(RobolectricTestRunner.class)
public class THVideoViewActivityTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();
    /**
     * Set by join and used by every test after it.
     */
    private THVideoViewActivity activity;
    /**
     * The session the activity opened, found by join through its session id.
     */
    private Session session;

    @Before
    public void setUp() throws Exception {
        participant.signIn();
    }

    /**
     * Runs the main looper's queued tasks without moving the clock on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the call screen as the join banner does (credentials from the server) and allows camera and microphone. */
    private void join() {
        List<TeleHealthSessionResponse> call = new ArrayList<>();
        // The callback adds the response to the list; the cast fixes the callback type for the
        // method reference. If nothing was delivered, get(0) below throws.
        MainApp.teleHealthService.fetchSession("APPT-1", 0L, (ResultCallback<TeleHealthSessionResponse>) call::add);
        idle();
        TeleHealthSessionResponse r = call.get(0);
        Intent intent = THVideoViewActivity.getStartIntent(participant.app,
                new THVideoData(r.apiKey, r.sessionId, r.token, r.appointmentId, r.type));
        // The permissions are granted on the app before the activity is built, and the grant
        // result is then delivered with request code 101.
        shadowOf((Application) participant.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(THVideoViewActivity.class, intent).setup().get();
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // Session.find returns the session created for this session id, which the tests then
        // drive.
        session = Session.find(r.sessionId);
        // Drains the intents started so far, so later getNextStartedActivity calls see only what
        // the tests trigger.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request
        }
    }

    private View mainView() {
        // The first child of main_view is the video now shown large.
        return ((ViewGroup) activity.findViewById(R.id.main_view)).getChildAt(0);
    }

    @Test
    public void joinsTheCallAndEndsIt() {
        join();
        assertTrue(session.isConnected());
        assertNotNull(session.getPublished());

        Stream doctor = session.remoteStreamJoins("S-1", Stream.StreamVideoType.StreamVideoTypeCamera, "id=1;role=Investigator;name=Dr Lee");
        idle();
        // The first subscribed stream's view becomes the main view.
        assertEquals(session.getSubscribed().get(0).getView(), mainView());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_view).getVisibility());
        // ACCOUNT_ON_CALL is true during the call and false once it ends.
        assertTrue(PreferenceStore.get(PreferenceKeys.ACCOUNT_ON_CALL));

        activity.findViewById(R.id.frame_end_call).performClick();
        idle();
        assertFalse(session.isConnected());
        assertFalse(PreferenceStore.get(PreferenceKeys.ACCOUNT_ON_CALL));

        // Three seconds of looper time pass before the screen opens MainActivity.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // endCall and onDisconnected both ask to end: MainActivity opens once
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersTheRecordingRequestAndShowsTheRecording() {
        join();
        session.remoteStreamJoins("S-1", Stream.StreamVideoType.StreamVideoTypeCamera, "id=1;role=Investigator;name=Dr Lee");
        session.remoteSignal("signal_type", "recording_requested");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The first sent signal's second element is the value sent back, "recording_accepted".
        assertEquals("recording_accepted", session.getSentSignals().get(0)[1]);

        session.remoteSignal("signal_type", "recording_start");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_view).getVisibility());
        session.remoteSignal("signal_type", "recording_stopped");
        idle();
        // The recording indicator goes INVISIBLE rather than GONE when the recording stops.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recording_view).getVisibility());
    }

    @Test
    public void aSecondStreamJoinsTheGridAndLeavesIt() {
        join();
        session.remoteStreamJoins("S-1", Stream.StreamVideoType.StreamVideoTypeCamera, "id=1;role=Investigator;name=Dr Lee");
        Stream nurse = session.remoteStreamJoins("S-2", Stream.StreamVideoType.StreamVideoTypeCamera, "id=2;role=Nurse;name=Sam");
        idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount()); // the nurse and the participant's own camera

        session.remoteStreamLeaves(nurse);
        idle();
        // When the second stream leaves, the grid hides, the participant's own camera view shows
        // again and the call stays connected.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publisher_view).getVisibility());
        assertTrue(session.isConnected());
    }

    @Test
    public void aScreenShareFillsTheMainViewWhole() {
        join();
        session.remoteStreamJoins("S-1", Stream.StreamVideoType.StreamVideoTypeCamera, "id=1;role=Investigator;name=Dr Lee");
        session.remoteStreamJoins("S-3", Stream.StreamVideoType.StreamVideoTypeScreen, "id=1;role=Investigator;name=Dr Lee");
        idle();
        // Index 1 is the screen share, the second stream to be subscribed.
        SubscriberKit screen = session.getSubscribed().get(1);
        assertEquals(screen.getView(), mainView());
        // The screen share uses the FIT scale style, so the whole shared screen is shown rather
        // than cropped.
        assertEquals(BaseVideoRenderer.STYLE_VIDEO_FIT, screen.getRenderer().getStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE));
    }

    @Test
    public void mutesAndTurnsTheCameraOff() {
        join();
        activity.findViewById(R.id.frame_mute).performClick();
        activity.findViewById(R.id.frame_video).performClick();
        activity.findViewById(R.id.frame_camera).performClick();
        assertFalse(session.getPublished().getPublishAudio());
        assertFalse(session.getPublished().getPublishVideo());
        // After one click on frame_camera the camera index is 1.
        assertEquals(1, session.getPublished().getCameraIndex());
    }
}
