package version;

import android.content.Context;

import i9.d_2;
import i9.e_2;
import i9.q_2;

public class LibraryVersionRegistrar {

    public interface VersionExtractor<C> {
        String extract(C c);
    }

    /**
     * Version known up front; the LibraryVersion is created immediately.
     */
    public static d_2<?> staticVersionComponent(String libraryName, String version) {
        return d_2.i(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    /**
     * Version read from the Context by the supplied extractor when the component is resolved.
     */
    public static d_2<?> contextVersionComponent(String libraryName, VersionExtractor<Context> versionExtractor) {
        return d_2.j(LibraryVersion.class).b(q_2.i(Context.class))
                .f(eventHandler -> buildVersion(libraryName, versionExtractor, eventHandler)).d();
    }

    private static LibraryVersion buildVersion(String libraryName, VersionExtractor versionExtractor, e_2 eventHandler) {
        return LibraryVersion.create(libraryName, versionExtractor.extract((Context) eventHandler.a(Context.class)));
    }
}
