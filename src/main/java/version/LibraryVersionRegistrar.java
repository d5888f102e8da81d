/*
 * Creates Firebase components that each add one LibraryVersion to the shared set: one kind has a
 * fixed version, the other reads its version from the Context once the container resolves it.
 */
package version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar {

    public interface VersionExtractor<C> {
        String extract(C c);
    }

    public static Component<?> staticVersionComponent(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static Component<?> contextVersionComponent(String libraryName, VersionExtractor<Context> versionExtractor) {
        return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class))
                .factory(eventHandler -> buildVersion(libraryName, versionExtractor, eventHandler)).build();
    }

    /**
     * Context is a required dependency, so the container supplies it before the extractor is
     * called.
     */
    private static LibraryVersion buildVersion(String libraryName, VersionExtractor versionExtractor, ComponentContainer eventHandler) {
        return LibraryVersion.create(libraryName, versionExtractor.extract((Context) eventHandler.get(Context.class)));
    }
}
