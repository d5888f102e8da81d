package com.thread.TURBO.ui.fragment.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.FeedbackActivity;
import com.thread.TURBO.ui.SpreadWordActivity;
import com.thread.TURBO.ui.ViewWebDocumentActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.ResourcePathManager;

import prefs.PreferenceStore;

/**
 * The learn sections from the study's learn.json, each opening its screen: an overview its web
 * page (shown from the study's files), feedback and sharing their activities, the latter two only
 * when the model has their block. (The tab itself waits for MainActivity: LearnTabTest, pending.)
 */
@RunWith(RobolectricTestRunner.class)
public class LearnSectionsTest {
    private Activity host;
    private File dir;

    private void writeLearn(String json) throws Exception {
        Files.write(new File(dir, "learn.json").toPath(), json.getBytes());
    }

    @Before
    public void setUp() throws Exception {
        MainApp app = (MainApp) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putString("studyVersion", "SV-3").commit();
        ResourcePathManager.studyVersion = "SV-3";
        dir = new File(app.getFilesDir(), MainApp.dataProvider.getStudyId() + "/SV-3");
        dir.mkdirs();
        Files.write(new File(dir, "intro.html").toPath(), "<p>About</p>".getBytes());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LearnModel.SectionItem section(LearnPresenter presenter, int index) {
        return presenter.getLearnModel(host).getSections().get(index);
    }

    @Test
    public void eachSectionOpensItsScreen() throws Exception {
        writeLearn("{\"sections\":["
                + "{\"id\":\"intro\",\"sectionType\":\"overview\",\"sectionTitle\":\"About the study\",\"sectionHtmlDetails\":\"intro.html\"},"
                + "{\"id\":\"fb\",\"sectionType\":\"feedback\",\"sectionTitle\":\"Feedback\"},"
                + "{\"id\":\"share\",\"sectionType\":\"sharing\",\"sectionTitle\":\"Spread the word\"}],"
                + "\"feedback\":{\"title\":\"Feedback\",\"quiz\":[]},\"socialSharing\":{\"summary\":\"Tell your friends\"}}");
        LearnPresenter presenter = new LearnPresenterImpl();

        presenter.openSection(section(presenter, 0), host);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(ViewWebDocumentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("About the study", page.getStringExtra(ViewWebDocumentActivity.EXTRA_TITLE));
        String path = page.getStringExtra(ViewWebDocumentActivity.EXTRA_PATH);
        assertEquals(new File(dir, "intro.html").getAbsolutePath(), path);

        ViewWebDocumentActivity shown = Robolectric.buildActivity(ViewWebDocumentActivity.class, page).setup().get();
        assertEquals("About the study", shown.getTitle().toString());
        WebView web = shown.findViewById(R.id.web_view);
        assertEquals("file://" + path, shadowOf(web).getLastLoadedUrl());

        presenter.openSection(section(presenter, 1), host);
        Intent feedback = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("Feedback", feedback.getStringExtra(FeedbackActivity.EXTRA_TITLE));

        presenter.openSection(section(presenter, 2), host);
        assertEquals(SpreadWordActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackAndSharingWithoutTheirBlockDoNothing() throws Exception {
        writeLearn("{\"sections\":["
                + "{\"id\":\"fb\",\"sectionType\":\"feedback\",\"sectionTitle\":\"Feedback\"},"
                + "{\"id\":\"share\",\"sectionType\":\"sharing\",\"sectionTitle\":\"Spread the word\"}]}");
        LearnPresenter presenter = new LearnPresenterImpl();

        presenter.openSection(section(presenter, 0), host);
        presenter.openSection(section(presenter, 1), host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(2, presenter.getLearnModel(host).getSections().size());
    }
}
