/*
 * Creates a high-importance NotificationChannel from an id and name; NotificationChannel exists
 * only from API 26.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class NotificationChannelFactory {

    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }
}
