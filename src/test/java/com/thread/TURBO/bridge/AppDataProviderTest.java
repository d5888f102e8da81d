package com.thread.TURBO.bridge;

import static org.junit.Assert.assertEquals;

import androidx.test.platform.app.InstrumentationRegistry;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session against the study server: a save sent with an expired token is refused (449) and
 * the app renews its session at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataProviderTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void aSaveRefusedForAnExpiredTokenRenewsTheSession() throws Exception {
        participant.signIn();
        participant.click(R.id.action_profile);
        participant.server.expireSessions();
        participant.type(R.id.first_name, "Sam");
        // leaving the app saves the name
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(participant.top());
        ParticipantSupport.idle();
        List<RecordedRequest> sent = participant.server.requests();
        assertEquals("PUT /api/v1/participantmanagement/participants/P-1001/profile",
                sent.get(sent.size() - 2).getMethod() + " " + sent.get(sent.size() - 2).getPath());
        assertEquals("PUT /api/v2/participantmanagement/participants/token",
                sent.get(sent.size() - 1).getMethod() + " " + sent.get(sent.size() - 1).getPath());
    }
}
