// Stands for butterknife.internal.Utils under the name the code uses.
package l2;

import android.view.View;

import butterknife.internal.Utils;

public final class c_2 {
    private c_2() {
    }

    /** findRequiredViewAsType */
    public static <T> T e(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
