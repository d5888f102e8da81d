/*
 * Checks the first launch: participant.launch lands on CountryAndLanguageSelectionActivity once
 * the study file has been written under the app's files directory, and the chosen country and
 * language are shown again on confirmation before the onboarding opens. A second test shuts the
 * server down and clears the cached language list to check that the loading dialog is still
 * dismissed when the lists fail to load.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.onboarding.OnboardingActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new install: the launcher downloads the study and opens the country and language screen;
 * the country and language chosen there (Germany, German) are confirmed and the onboarding opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /**
     * participant.view is generic, and the type argument makes it return a TextView.
     */
    private String shown(int id) {
        return participant.<TextView>view(id).getText().toString();
    }

    @Test
    public void aNewInstallDownloadsTheStudyAndTheParticipantChoosesACountryAndALanguage() throws Exception {
        assertTrue(participant.launch() instanceof CountryAndLanguageSelectionActivity);
        assertEquals(1, participant.screens.size()); // the screen restarts once for the language picked
        // The study file under STUDY-001/SV-3 shows the download finished before the selection
        // screen opened.
        assertTrue(new File(participant.app.getFilesDir(), "STUDY-001/SV-3/study.json").exists());
        // Next stays disabled until both a country and a language are chosen.
        assertFalse(participant.view(R.id.nextBtn).isEnabled());

        participant.chooseCountryAndLanguage("Germany", "Deutsch (Deutschland)");
        assertEquals("Germany", shown(R.id.country_value));
        assertEquals("Deutsch (Deutschland)", shown(R.id.language_value));
        // After next the same values are shown again for confirmation, and confirmBtn then opens
        // the onboarding.
        participant.click(R.id.nextBtn);
        assertEquals("Germany", shown(R.id.country_value));
        assertEquals("Deutsch (Deutschland)", shown(R.id.language_value));
        participant.click(R.id.confirmBtn);
        assertTrue(participant.top() instanceof OnboardingActivity);
    }

    @Test
    public void theScreenIsFreedWhenItsListsCannotBeLoaded() throws Exception {
        participant.launch();
        // The server is shut down only after launch, so it is the selection screen's own load that
        // fails.
        participant.server.shutdown();
        SplashActivity.languages = null; // a new process: nothing cached
        participant.start(new Intent(participant.app, CountryAndLanguageSelectionActivity.class));
        // Waits until the latest dialog is no longer showing, which shows the screen stopped
        // loading rather than staying stuck behind its dialog.
        ParticipantSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }
}
