package com.thread.TURBO.ui.fragment.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.ui.FeedbackActivity;
import com.thread.TURBO.ui.SpreadWordActivity;
import com.thread.TURBO.ui.fragment.thankyou.ThankYouFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talberia.backbone.ResourcePathManager;

import okhttp3.mockwebserver.RecordedRequest;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The screens the learn tab opens: feedback (then thank you) and spread the word, against the
 * study server stand-in with alex (P-1001) signed in and the study's learn.json in place.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndShareTest {
    private static final String LEARN = "{\"sections\":["
            + "{\"id\":\"intro\",\"sectionType\":\"overview\",\"sectionTitle\":\"About the study\",\"sectionHtmlDetails\":\"intro.html\"},"
            + "{\"id\":\"fb\",\"sectionType\":\"feedback\",\"sectionTitle\":\"Feedback\"},"
            + "{\"id\":\"share\",\"sectionType\":\"sharing\",\"sectionTitle\":\"Spread the word\"}],"
            + "\"feedback\":{\"title\":\"Feedback\",\"summary\":\"Tell us how it goes\",\"quiz\":["
            + "{\"identifier\":\"q1\",\"type\":\"numberScale\",\"body\":\"How easy?\",\"direction\":\"Horizontal\",\"middleValue\":true,\"minValue\":1,\"maxValue\":5},"
            + "{\"identifier\":\"q2\",\"type\":\"customScale\",\"body\":\"How often?\",\"direction\":\"Horizontal\",\"labels\":[\"Never\",\"Sometimes\",\"Always\"]},"
            + "{\"identifier\":\"q3\",\"type\":\"text\",\"body\":\"Anything else?\",\"limit\":\"200\"}]},"
            + "\"socialSharing\":{\"summary\":\"Tell your friends\",\"sharingOptions\":{"
            + "\"email\":{\"body\":\"Share via Email\",\"icon\":\"app_icon\",\"subject\":\"Join the study\"},"
            + "\"sms\":{\"body\":\"Share via SMS\",\"icon\":\"app_icon\"}}}}";

    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = (MainApp) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File dir = new File(app.getFilesDir(), "STUDY-001/SV-3");
        dir.mkdirs();
        Files.write(new File(dir, "study.json").toPath(), "{}".getBytes());
        Files.write(new File(dir, "learn.json").toPath(), LEARN.getBytes());
        Files.write(new File(dir, "intro.html").toPath(), "<p>About</p>".getBytes());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowWithText(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (findText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private RecordedRequest feedbackPosted() {
        for (RecordedRequest request : server.requests()) {
            if ("POST".equals(request.getMethod()) && request.getPath().contains("/feedback")) {
                return request;
            }
        }
        return null;
    }

    private ActivityController<FeedbackActivity> feedback() {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.newIntent(app, "Feedback")).setup();
        idle();
        return controller;
    }

    @Test
    public void feedbackIsSentThenThankYouDoneCloses() throws Exception {
        FeedbackActivity activity = feedback().get();
        LinearLayout questions = activity.findViewById(R.id.ll_container);
        assertEquals("Tell us how it goes", ((TextView) activity.findViewById(R.id.tv_feedback_summary)).getText().toString());
        EditText text = null;
        for (int i = 0; i < questions.getChildCount(); i++) {
            View child = questions.getChildAt(i);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(1) instanceof EditText) {
                text = (EditText) ((LinearLayout) child).getChildAt(1);
            }
        }
        assertNotNull(text);
        text.setText("All good");
        activity.findViewById(R.id.bt_send).performClick();
        idle();

        String body = feedbackPosted().getBody().readUtf8();
        assertTrue(body, body.contains("\"questionId\":\"q3\"") && body.contains("All good"));
        assertTrue(body, body.contains("\"answerText\":\"Never\""));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ThankYouFragment);

        shown.getView().findViewById(R.id.btDone).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackServerErrorShowsTheGenericError() {
        FeedbackActivity activity = feedback().get();
        server.shutdown();
        activity.findViewById(R.id.bt_send).performClick();
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.thread.TURBO.ui.fragment.feedback.FeedbackFragment);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_server),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareBySmsStartsTheSmsIntent() {
        SpreadWordActivity activity = Robolectric.buildActivity(SpreadWordActivity.class).setup().get();
        idle();
        assertEquals("Tell your friends", ((TextView) activity.findViewById(R.id.tv_spread_word_msg)).getText().toString());
        rowWithText(activity.findViewById(R.id.rv_spread_word), "Share via SMS").performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("sms:", started.getDataString());
    }
}
