// Stands for RxBinding's RxView.clicks as the code uses it: an RxJava 1 stream of Void per click
// (RxBinding 1 form), fed by the served RxBinding 2 (com.jakewharton.rxbinding2.view.RxView).
package binding;

import android.view.View;

import io.reactivex.disposables.Disposable;
import rx.Observable;
import rx.subscriptions.Subscriptions;

public final class RxView {
    private RxView() {
    }

    public static Observable<Void> clicks(View view) {
        return Observable.create(subscriber -> {
            Disposable clicks = com.jakewharton.rxbinding2.view.RxView.clicks(view)
                    .subscribe(click -> subscriber.onNext(null));
            subscriber.add(Subscriptions.create(clicks::dispose));
        });
    }
}
