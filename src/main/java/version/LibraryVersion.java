package version;

/** A library's name and version, as published in the user agent. */
public abstract class LibraryVersion {

    LibraryVersion() {
    }

    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersionImpl(libraryName, version);
    }

    public abstract String getLibraryName();

    public abstract String getVersion();
}
