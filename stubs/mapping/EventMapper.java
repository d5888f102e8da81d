// Stand-in for Datadog's com.datadog.android.event.EventMapper (dd-sdk-android v1, not served).
package mapping;

public interface EventMapper<T> {
    T map(T event);
}
