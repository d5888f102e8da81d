/*
 * Drives the connected-devices screen, opened from the profile tab, from start to finish under
 * Robolectric. It checks that the screen lists two marketplace rows and connects the first one
 * tapped by loading the sign-in URL the app put in its web view. It then checks that the server
 * keeps that connection for P-1001, disconnects through a confirmation dialog and walks the
 * closing steps back to the home screen. The ParticipantSupport rule holds the signed-in session,
 * the test server and the view lookups the steps use, so the steps only hold in the order written.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Connected devices as the profile tab opens them, against the stand-in's Validic marketplace
 * (Fitbit, Omron Connect; the study lists both as its apps), P-1001 signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidicTaskActivityTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /**
     * Finds a list row by the text of its device_name view. Each row is built afresh from the
     * adapter with no recycled view, so the result reflects the adapter at the time of the call,
     * and callers fetch the row again after each change. Fails the test with an AssertionError
     * rather than returning null when no row matches.
     */
    private View row(String name) {
        ListView list = participant.view(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.device_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void marketplaceAppsAreListedAndConnectingAndDisconnectingReachTheServer() throws Exception {
        participant.signIn();
        participant.click(R.id.action_profile);
        participant.click(R.id.tv_update_devices);
        assertTrue(participant.top() instanceof ValidicTaskActivity);
        assertEquals(2, ((ListView) participant.view(R.id.list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, row("Omron Connect").findViewById(R.id.connectBtn).getVisibility());

        row("Fitbit").findViewById(R.id.connectBtn).performClick();
        ParticipantSupport.idle();
        FrameLayout container = participant.view(R.id.container);
        // The newest child of the container is taken as the web view that the connect tap added.
        WebView page = (WebView) container.getChildAt(container.getChildCount() - 1);
        // The page the app opens is the provider's sign-in; the participant signs in there (the
        // page is loaded here as the web view would) and comes back.
        new OkHttpClient().newCall(new Request.Builder().url(shadowOf(page).getLastLoadedUrl()).build()).execute().close();
        // Going back and then idling lets the app's follow-up work finish before the kept record
        // is read.
        participant.top().onBackPressed();
        ParticipantSupport.idle();
        // The server keeps the participant's validic record as a JSON object keyed by provider, so
        // a key for the connected provider shows that the sign-in took effect.
        assertTrue(participant.server.kept("P-1001", "validic").getAsJsonObject().has("fitbit"));
        View fitbit = row("Fitbit");
        assertEquals(View.VISIBLE, fitbit.findViewById(R.id.disconnect).getVisibility());

        fitbit.findViewById(R.id.disconnect).performClick();
        ParticipantSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ParticipantSupport.idle();
        // An empty object means no provider stays connected, and the row is fetched again to show
        // it has fallen back to its connect button.
        assertEquals(0, participant.server.kept("P-1001", "validic").getAsJsonObject().size());
        assertEquals(View.VISIBLE, row("Fitbit").findViewById(R.id.connectBtn).getVisibility());

        participant.click(org.talberia.backbone.R.id.rsb_submit_bar_positive); // done
        participant.click(R.id.nextBtn); // and done on the closing step
        assertTrue(participant.top() instanceof MainActivity);
    }
}
