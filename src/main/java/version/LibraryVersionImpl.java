/*
 * Immutable name and version pair whose constructor rejects a null in either with
 * NullPointerException, checking the name first. Equality compares name and version through the
 * getters of any LibraryVersion, so it also matches other implementations.
 */
package version;

import javax.annotation.Nonnull;

final class LibraryVersionImpl extends LibraryVersion {
    private final String libraryName;
    private final String version;

    LibraryVersionImpl(String libraryName, String version) {
        if (libraryName != null) {
            this.libraryName = libraryName;
            if (version != null) {
                this.version = version;
                return;
            }
            throw new NullPointerException("Null version");
        }
        throw new NullPointerException("Null libraryName");
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion libraryVersionImpl = (LibraryVersion) obj;
        if (!this.libraryName.equals(libraryVersionImpl.getLibraryName()) || !this.version.equals(libraryVersionImpl.getVersion())) {
            return false;
        }
        return true;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return this.version;
    }

    @Override
    public int hashCode() {
        // Mixes the two hashes with the constant 1000003; int overflow wraps, and pairs with equal
        // name and version always get equal hashes.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
