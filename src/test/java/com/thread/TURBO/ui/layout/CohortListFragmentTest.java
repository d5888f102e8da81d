package com.thread.TURBO.ui.layout;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.thread.TURBO.ParticipantSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.model.Cohort;

/**
 * The cohort choice over the study the launcher downloaded: its only cohort (COHORT-A) is chosen
 * at once. Nothing in the app shows the list yet, so it is shown here over the downloaded study.
 */
@RunWith(RobolectricTestRunner.class)
public class CohortListFragmentTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void theStudysOnlyCohortIsChosenAtOnce() throws Exception {
        participant.launch();
        List<Cohort> chosen = new ArrayList<>();
        ((FragmentActivity) participant.top()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CohortListFragment.newInstance(chosen::add)).commitNow();
        ParticipantSupport.idle();
        assertEquals(1, chosen.size());
        assertEquals("COHORT-A", chosen.get(0).cohortId);
    }
}
