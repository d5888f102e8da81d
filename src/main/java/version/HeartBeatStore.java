package version;

import java.util.Collections;
import java.util.Set;

/** The process-wide library versions registered at run time; the app registers none. */
public final class HeartBeatStore {

    private static final HeartBeatStore INSTANCE = new HeartBeatStore();

    private HeartBeatStore() {
    }

    public static HeartBeatStore getInstance() {
        return INSTANCE;
    }

    public Set<LibraryVersion> getRegisteredVersions() {
        return Collections.emptySet();
    }
}
