/*
 * Returns the Kotlin runtime's version string, or null when KotlinVersion cannot be loaded at run
 * time.
 */
package version;

import kotlin.KotlinVersion;

public final class KotlinVersionDetector {

    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
