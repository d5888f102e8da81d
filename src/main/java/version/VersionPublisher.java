package version;

/** Publishes the user agent built from the registered library versions. */
public interface VersionPublisher {
    String getUserAgent();
}
