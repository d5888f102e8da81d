package notification;

import android.app.PendingIntent;
import android.os.Build;

/** The flags for the app's alarm PendingIntents: update the extras, immutable where Android has it. */
public final class PendingIntentFlags {

    public static final PendingIntentFlags FLAGS = new PendingIntentFlags();

    private PendingIntentFlags() {
    }

    public int current() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
