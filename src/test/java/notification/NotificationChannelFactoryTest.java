package notification;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelFactoryTest {

    @Test
    public void createsAHighImportanceChannel() {
        NotificationChannel channel = NotificationChannelFactory.createChannel("tasks", "Tasks");
        assertEquals("tasks", channel.getId());
        assertEquals("Tasks", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }
}
