package analytics;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.regions.Regions;
import com.thread.TURBO.R;

/**
 * The app's Pinpoint analytics: one PinpointManager for the app's Pinpoint project. Events are
 * recorded locally by the Pinpoint SDK and submitted by it.
 */
public class PinpointAnalytics {

    private static PinpointAnalytics instance;

    private final PinpointManager pinpointManager;

    private PinpointAnalytics(Context context) {
        PinpointConfiguration configuration = new PinpointConfiguration(context,
                context.getString(R.string.signin_pinpoint_app_id), Regions.US_EAST_1,
                new StaticCredentialsProvider(new AnonymousAWSCredentials()));
        pinpointManager = new PinpointManager(configuration);
    }

    public static synchronized PinpointAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new PinpointAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public PinpointManager pinpointManager() {
        return pinpointManager;
    }

    public void recordEvent(AnalyticsEvent event) {
        pinpointManager.getAnalyticsClient().recordEvent(event);
    }
}
