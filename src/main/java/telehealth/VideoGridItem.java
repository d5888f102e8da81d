package telehealth;

import com.opentok.android.Publisher;
import com.opentok.android.Subscriber;

/** One tile of the call grid: the local publisher or one remote subscriber (the other is null). */
public class VideoGridItem {

    public final Publisher publisher;
    public final Subscriber subscriber;

    public VideoGridItem(Publisher publisher, Subscriber subscriber) {
        this.publisher = publisher;
        this.subscriber = subscriber;
    }
}
