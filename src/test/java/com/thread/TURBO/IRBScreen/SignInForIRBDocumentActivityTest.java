/*
 * Covers the study team's hidden sign-in end to end. The test launches the app, opens the sign-in
 * screen with a synthetic three-finger touch, and signs in twice with the helper. A wrong password
 * must show the wrong-credentials text. The accepted one must finish the screen with RESULT_OK and
 * leave an IRB token in the data provider.
 */
package com.thread.TURBO.IRBScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The study team's (IRB) sign-in, opened by a three-finger touch on the country and language
 * screen: a wrong password is shown, the right one keeps the IRB token and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInForIRBDocumentActivityTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /**
     * The reply arrives on another thread, so the helper waits for one of its two visible outcomes
     * instead of settling at once.
     */
    private void signIn(String password) throws Exception {
        participant.type(R.id.et_irb_username, "coordinator");
        participant.type(R.id.et_irb_password, password);
        participant.view(R.id.btn_irb_sign_in).performClick();
        // The screen is captured before waiting, so the finishing check looks at the sign-in
        // screen itself.
        Activity screen = participant.top();
        TextView error = participant.view(R.id.tv_irb_error);
        // waitFor polls up to 200 times at 20 ms, about four seconds, running the main looper
        // between checks.
        ParticipantSupport.waitFor(() -> screen.isFinishing() || error.getText().length() > 0);
    }

    @Test
    public void theStudyTeamSignsInWithThreeFingers() throws Exception {
        participant.launch();
        // Three pointers with ids 0 to 2 sit at x 100, 200 and 300 on the line y 300.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 100 * (i + 1);
            at[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        // A single ACTION_MOVE event carrying all three pointers is enough for the screen to open
        // sign-in. Its meta state, buttons, device, edge flags, source and flags are 0 and its
        // precisions are 1.
        participant.view(R.id.fragment_frame).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 3, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // settle follows the activity the gesture started and returns it as the top screen.
        Activity screen = participant.settle();
        assertTrue(screen instanceof SignInForIRBDocumentActivity);

        signIn("wrong");
        assertEquals(screen.getString(R.string.wrong_credentials), participant.<TextView>view(R.id.tv_irb_error).getText().toString());
        // The same screen object is checked afterwards, because a successful sign-in finishes it.
        signIn("site-admin-1");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(MainApp.dataProvider.getAWSIDTokenIRB());
    }
}
