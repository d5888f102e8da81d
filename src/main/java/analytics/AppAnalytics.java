package analytics;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.regions.Regions;
import com.thread.TURBO.R;

import prefs.PreferenceStore;

/**
 * The app's usage analytics: AWS Pinpoint events and the app session. Events are recorded only
 * for a country whose "isPinpointEnable" preference is set.
 */
public class AppAnalytics {

    private Pinpoint pinpoint;

    /** Pinpoint, set up on first use. */
    public synchronized Pinpoint pinpoint(Context context) {
        if (pinpoint == null) {
            PinpointConfiguration configuration = new PinpointConfiguration(context.getApplicationContext(),
                    context.getString(R.string.pinpoint_app_id), Regions.US_EAST_1,
                    new StaticCredentialsProvider(new BasicAWSCredentials("", "")));
            pinpoint = new Pinpoint(new PinpointManager(configuration));
        }
        return pinpoint;
    }

    /** The app session as Pinpoint measures it (its start and stop events give the duration). */
    public SessionTimer sessionTimer() {
        return name -> {
            if (pinpoint != null && enabled()) {
                pinpoint.getManager().getSessionClient().startSession();
            }
        };
    }

    public static final class Pinpoint {
        private final PinpointManager manager;

        Pinpoint(PinpointManager manager) {
            this.manager = manager;
        }

        public PinpointManager getManager() {
            return manager;
        }

        public void recordEvent(AnalyticsEvent event) {
            if (enabled()) {
                manager.getAnalyticsClient().recordEvent(event);
            }
        }
    }

    private static boolean enabled() {
        return PreferenceStore.getPreferences(true).getBoolean("isPinpointEnable", false);
    }

    public interface SessionTimer {
        /** Starts timing the session reported under name. */
        void start(String name);
    }
}
