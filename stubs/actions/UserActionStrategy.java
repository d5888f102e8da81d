// Stand-in for Datadog RUM's UserActionTrackingStrategy (dd-sdk-android v1, not served): a marker type.
package actions;

public interface UserActionStrategy {
}
