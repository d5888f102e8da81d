// Stands for androidx.core.content.res.ResourcesCompat's drawable look-up under the name the code uses.
package resources;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class FontHelper {
    private FontHelper() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(res, id, theme);
    }
}
