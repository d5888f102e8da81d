// Stands for androidx.appcompat.app.AlertDialog and its Builder (nested a_2) under the names the code uses.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class b_2 {
    private b_2() {
    }

    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }

        /** setView */
        public a_2 r(View view) {
            setView(view);
            return this;
        }

        /** setItems */
        public a_2 g(CharSequence[] items, DialogInterface.OnClickListener listener) {
            setItems(items, listener);
            return this;
        }

        /** create */
        public AlertDialog a() {
            return create();
        }
    }
}
