// Stands for RxBinding's RxView under the name the code uses; hands on to binding.RxView.
package nb;

import android.view.View;

import binding.RxView;
import rx.Observable;

public final class a_2 {
    private a_2() {
    }

    /** RxView.clicks(View) */
    public static Observable<Void> a(View view) {
        return RxView.clicks(view);
    }
}
