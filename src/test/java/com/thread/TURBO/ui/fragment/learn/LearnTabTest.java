package com.thread.TURBO.ui.fragment.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.ui.FeedbackActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SpreadWordActivity;
import com.thread.TURBO.ui.ViewWebDocumentActivity;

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
import org.talberia.backbone.ResourcePathManager;

import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The learn tab and the screens it opens (a section's web page, feedback, spread the word), against the
 * study server stand-in with alex (P-1001) signed in and the study's learn.json in place.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnTabTest {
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

    private MainActivity learnTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_learn);
        idle();
        return activity;
    }

    @Test
    public void aLearnSectionOpensItsWebPage() {
        MainActivity activity = learnTab();
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(tab instanceof LearnFragment);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        rowWithText(list, "About the study").performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewWebDocumentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("About the study", started.getStringExtra(ViewWebDocumentActivity.EXTRA_TITLE));
        assertTrue(started.getStringExtra(ViewWebDocumentActivity.EXTRA_PATH).endsWith("STUDY-001/SV-3/intro.html"));

        rowWithText(list, "Feedback").performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rowWithText(list, "Spread the word").performClick();
        assertEquals(SpreadWordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
