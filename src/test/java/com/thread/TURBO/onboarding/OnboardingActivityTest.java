/*
 * Drives a new install from the launcher through the country and language choice and its
 * confirmation. It then checks that OnboardingActivity is on top and that its title names the
 * study.
 */
package com.thread.TURBO.onboarding;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The onboarding a new install reaches from the launcher welcomes the participant to the study it downloaded. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void welcomesToTheStudyByName() throws Exception {
        participant.launch();
        participant.chooseCountryAndLanguage("United States", "English (United States)");
        participant.click(R.id.nextBtn);
        // Both clicks are needed: next leaves the choice and confirm accepts it, and only then is
        // the onboarding on top.
        participant.click(R.id.confirmBtn);

        assertEquals(OnboardingActivity.class, participant.top().getClass());
        assertEquals("Welcome to Skin Health Study", ((TextView) participant.view(R.id.onboarding_title)).getText().toString());
    }
}
