package com.thread.TURBO.IRBScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import prefs.PreferenceStore;
import studyserver.StudyServer;

/** The study team's (IRB) sign-in: the right password keeps the IRB token, a wrong one is shown. */
@RunWith(RobolectricTestRunner.class)
public class SignInForIRBDocumentActivityTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).commit();
        MainApp.dataProvider.initApiClient();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Activity signIn(String username, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(SignInForIRBDocumentActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_irb_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_irb_password)).setText(password);
        activity.findViewById(R.id.btn_irb_sign_in).performClick();
        TextView error = activity.findViewById(R.id.tv_irb_error);
        for (int i = 0; i < 100 && !activity.isFinishing() && error.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theRightPasswordKeepsTheIrbToken() throws Exception {
        Activity activity = signIn("coordinator", "site-admin-1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(MainApp.dataProvider.getAWSIDTokenIRB());
    }

    @Test
    public void aWrongPasswordIsShown() throws Exception {
        Activity activity = signIn("coordinator", "wrong");
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.wrong_credentials),
                ((TextView) activity.findViewById(R.id.tv_irb_error)).getText().toString());
        assertNull(MainApp.dataProvider.getAWSIDTokenIRB());
    }
}
