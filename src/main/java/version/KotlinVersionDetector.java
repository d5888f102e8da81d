package version;

public final class KotlinVersionDetector {

    /**
     * Returns null instead of throwing when the Kotlin runtime class is missing.
     */
    public static String getKotlinVersion() {
        try {
            return kotlin.d_2.e.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
