package com.thread.TURBO.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.model.Cohort;

import prefs.PreferenceStore;

/**
 * The cohort choice: the study's cohorts (cohorts.json of the downloaded study version) are
 * listed; the chosen one goes to the listener and the list is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CohortListFragmentTest {

    private final List<Cohort> chosen = new ArrayList<>();
    private MainApp app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putString("studyVersion", "SV-3").commit();
        ResourcePathManager.studyVersion = "SV-3";
    }

    private FragmentActivity show(String cohortsJson) throws Exception {
        File cohorts = new File(app.getFilesDir(), "STUDY-001/SV-3/cohorts.json");
        cohorts.getParentFile().mkdirs();
        Files.write(cohorts.toPath(), cohortsJson.getBytes());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CohortListFragment.newInstance(chosen::add)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theOnlyCohortIsChosenAtOnceAndSaved() throws Exception {
        show("{\"cohortList\":[{\"cohortId\":\"COHORT-A\",\"cohortName\":\"Group A\"}]}");
        assertEquals(1, chosen.size());
        assertEquals("COHORT-A", chosen.get(0).cohortId);
        assertTrue(PreferenceStore.getPreferences(true).getString("cohortModel", "").contains("COHORT-A"));
    }

    @Test
    public void withSeveralCohortsTheTappedOneIsChosen() throws Exception {
        FragmentActivity activity = show("{\"cohortList\":[{\"cohortId\":\"COHORT-A\",\"cohortName\":\"Group A\"},"
                + "{\"cohortId\":\"COHORT-B\",\"cohortName\":\"Group B\"}]}");
        assertTrue(chosen.isEmpty());
        RecyclerView list = activity.findViewById(R.id.rv);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        row.itemView.findViewById(R.id.lv).performClick();
        assertEquals("COHORT-B", chosen.get(0).cohortId);
    }
}
