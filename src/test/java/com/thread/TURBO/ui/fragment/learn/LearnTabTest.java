/*
 * Exercises the learn tab of the home screen and the screens its rows open: a section's web page,
 * the feedback form with its thank-you step and its server-error dialog, and the share screen's
 * SMS intent. openFromLearnTab signs in, selects the tab and taps a row, and each test carries on
 * from the screen that tap left on top. rowWithText and findText find rows by any text inside
 * them, however deeply it is nested.
 */
package com.thread.TURBO.ui.fragment.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.FeedbackActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SpreadWordActivity;
import com.thread.TURBO.ui.ViewWebDocumentActivity;
import com.thread.TURBO.ui.fragment.feedback.FeedbackFragment;
import com.thread.TURBO.ui.fragment.thankyou.ThankYouFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The learn tab and the screens it opens (a section's web page, feedback then thank you, spread the
 * word), with alex (P-1001) signed in from the launcher and the study's learn sections as the
 * stand-in serves them.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnTabTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /**
     * RecyclerView only creates its child views once it is laid out, so the list is measured and
     * laid out at a fixed 1000 by 4000 before its children are searched. Rows that would fall
     * below that height are not found. Throws an AssertionError when no laid-out row holds the
     * text.
     */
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

    /**
     * Depth-first search that returns true when the view itself is a TextView with exactly this
     * text, or when any descendant is. The match is on the whole text, so a partial label does not
     * count.
     */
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

    /** Signs in from the launcher, opens the learn tab and taps the row with this text; the tab's list. */
    private RecyclerView openFromLearnTab(String row) throws Exception {
        MainActivity activity = (MainActivity) participant.signIn();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_learn);
        ParticipantSupport.idle();
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(tab instanceof LearnFragment);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // settle lets the started screen come up; the list stays usable afterwards for taps on
        // other rows.
        rowWithText(list, row).performClick();
        participant.settle();
        // Returning the list lets a test come back and tap further rows after closing the screen
        // it opened.
        return list;
    }

    @Test
    public void aLearnSectionOpensItsScreen() throws Exception {
        RecyclerView list = openFromLearnTab("About the study");
        ViewWebDocumentActivity page = (ViewWebDocumentActivity) participant.top();
        assertEquals("About the study", page.getTitle().toString());
        WebView web = page.findViewById(R.id.web_view);
        // The loaded URL is passed as the failure message, so a mismatch shows what was actually
        // loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("STUDY-001/SV-3/learn/welcome.html"));
        // Finishing and settling returns to the home screen, where the same list takes the next
        // tap.
        page.finish();
        participant.settle();

        rowWithText(list, "Feedback").performClick();
        // settle returns the activity now on top, and its class is what is compared.
        assertEquals(FeedbackActivity.class, participant.settle().getClass());
        participant.top().finish();
        participant.settle();
        rowWithText(list, "Spread the word").performClick();
        assertEquals(SpreadWordActivity.class, participant.settle().getClass());
    }

    @Test
    public void feedbackIsSentThenThankYouDoneCloses() throws Exception {
        openFromLearnTab("Feedback");
        FeedbackActivity activity = (FeedbackActivity) participant.top();
        LinearLayout questions = activity.findViewById(R.id.ll_container);
        assertEquals("Tell us how it goes", ((TextView) activity.findViewById(R.id.tv_feedback_summary)).getText().toString());
        EditText text = null;
        // Scans the question rows for those whose second child is an EditText; if several match,
        // the last one is kept.
        for (int i = 0; i < questions.getChildCount(); i++) {
            View child = questions.getChildAt(i);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(1) instanceof EditText) {
                text = (EditText) ((LinearLayout) child).getChildAt(1);
            }
        }
        assertNotNull(text);
        text.setText("All good");
        participant.click(R.id.bt_send);

        // The first POST recorded on the feedback path must carry the typed answer under question
        // q2.
        String body = participant.sent("POST", "/feedback").get(0).toString();
        assertTrue(body, body.contains("\"questionId\":\"q2\"") && body.contains("All good"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A successful send replaces the form in the container with the thank-you fragment.
        assertTrue(shown instanceof ThankYouFragment);

        shown.getView().findViewById(R.id.btDone).performClick();
        // Done on the thank-you step finishes the whole activity, not just the fragment.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackServerErrorShowsTheGenericError() throws Exception {
        openFromLearnTab("Feedback");
        FeedbackActivity activity = (FeedbackActivity) participant.top();
        // Shutting the server down makes the send fail, so the form fragment stays in place and
        // the generic server error dialog appears.
        participant.server.shutdown();
        participant.click(R.id.bt_send);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedbackFragment);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_server), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareBySmsStartsTheSmsIntent() throws Exception {
        openFromLearnTab("Spread the word");
        SpreadWordActivity activity = (SpreadWordActivity) participant.top();
        assertEquals("Tell your friends", ((TextView) activity.findViewById(R.id.tv_spread_word_msg)).getText().toString());
        rowWithText(activity.findViewById(R.id.rv_spread_word), "Share via SMS").performClick();

        // The SMS row starts an ACTION_VIEW intent on the bare sms: URI, which carries no
        // recipient.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("sms:", started.getDataString());
    }
}
