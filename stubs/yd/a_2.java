// Stands for io.reactivex.Completable (RxJava 2) under the name the code uses; each letter member hands on to Completable's.
package yd;

import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class a_2 extends Completable {
    private final CompletableSource source;

    public a_2(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }

    /** fromCallable */
    public static a_2 b(Callable<?> callable) {
        return new a_2(Completable.fromCallable(callable));
    }

    /** subscribeOn */
    public a_2 f(Scheduler scheduler) {
        return new a_2(subscribeOn(scheduler));
    }

    /** observeOn */
    public a_2 c(Scheduler scheduler) {
        return new a_2(observeOn(scheduler));
    }

    /** subscribe(onComplete, onError) */
    public Disposable d(Action onComplete, Consumer<? super Throwable> onError) {
        return subscribe(onComplete, onError);
    }
}
