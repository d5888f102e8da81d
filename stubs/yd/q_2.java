// Stands for io.reactivex.Single (RxJava 2) under the name the code uses; each letter member hands on to Single's.
package yd;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class q_2<T> extends Single<T> {
    private final SingleSource<T> source;

    public q_2(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /** fromCallable */
    public static <T> q_2<T> d(Callable<? extends T> callable) {
        return new q_2<>(Single.fromCallable(callable));
    }

    /** subscribeOn */
    public q_2<T> k(Scheduler scheduler) {
        return new q_2<>(subscribeOn(scheduler));
    }

    /** observeOn */
    public q_2<T> g(Scheduler scheduler) {
        return new q_2<>(observeOn(scheduler));
    }

    /** map */
    public <R> q_2<R> f(Function<? super T, ? extends R> mapper) {
        return new q_2<>(map(mapper));
    }

    /** compose */
    public <R> q_2<R> b(SingleTransformer<? super T, ? extends R> transformer) {
        return new q_2<>(compose(transformer));
    }

    /** subscribe(onSuccess) */
    public Disposable h(Consumer<? super T> onSuccess) {
        return subscribe(onSuccess);
    }

    /** subscribe(onSuccess, onError) */
    public Disposable i(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return subscribe(onSuccess, onError);
    }
}
