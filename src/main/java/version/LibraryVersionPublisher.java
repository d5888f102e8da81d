/*
 * Builds a user agent string from the library versions registered as Firebase components, plus the
 * versions held by the heartbeat store. The component set is joined once at construction, while
 * the heartbeat store's versions are read again on each getUserAgent call.
 */
package version;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionPublisher implements VersionPublisher {
    private final String userAgent;
    private final HeartBeatStore heartBeatStore;

    LibraryVersionPublisher(Set<LibraryVersion> set, HeartBeatStore heartBeatStore) {
        this.userAgent = buildUserAgent(set);
        this.heartBeatStore = heartBeatStore;
    }

    public static Component<VersionPublisher> component() {
        return Component.builder(VersionPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(eventHandler -> create(eventHandler)).build();
    }

    private static VersionPublisher create(ComponentContainer eventHandler) {
        return new LibraryVersionPublisher(eventHandler.setOf(LibraryVersion.class), HeartBeatStore.getInstance());
    }

    /**
     * Joins entries as name/version separated by single spaces, in the set's iteration order.
     * Example: versions a 1 and b 2 give "a/1 b/2"; an empty set gives an empty string.
     */
    private static String buildUserAgent(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        if (this.heartBeatStore.getRegisteredVersions().isEmpty()) {
            return this.userAgent;
        }
        // Heartbeat versions are appended after one space, and only when there are any.
        return this.userAgent + ' ' + buildUserAgent(this.heartBeatStore.getRegisteredVersions());
    }
}
