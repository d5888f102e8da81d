// Stands for the default-method companion of androidx.camera.core.ImageAnalysis.Analyzer under the name the code uses.
package androidx.camera.core;

import android.util.Size;

public final class j0_2 {
    private j0_2() {
    }

    /** Analyzer's default getDefaultTargetResolution(): no preferred size. */
    public static Size a(ImageAnalysis.Analyzer analyzer) {
        return null;
    }
}
