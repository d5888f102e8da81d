package subscriptions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Keeps the app's running Rx subscriptions so they can be disposed of together. */
public final class SubscriptionHelper {

    private static final CompositeDisposable DISPOSABLES = new CompositeDisposable();

    private SubscriptionHelper() {
    }

    public static void add(Disposable disposable) {
        DISPOSABLES.add(disposable);
    }

    public static void track(Disposable disposable) {
        add(disposable);
    }

    public static void addSubscription(Disposable disposable) {
        add(disposable);
    }

    /** Disposes of every tracked subscription; the helper stays usable. */
    public static void clear() {
        DISPOSABLES.clear();
    }
}
