// Stands for io.reactivex.Observable (RxJava 2) under the name the code uses; each letter member hands on to Observable's.
package yd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class k_2<T> extends Observable<T> implements m_2<T> {
    private final ObservableSource<T> source;

    public k_2(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    /** defer */
    public static <T> k_2<T> h(Callable<? extends ObservableSource<? extends T>> supplier) {
        return new k_2<>(Observable.defer(supplier));
    }

    /** fromCallable */
    public static <T> k_2<T> x(Callable<? extends T> callable) {
        return new k_2<>(Observable.fromCallable(callable));
    }

    /** just */
    public static <T> k_2<T> z(T item) {
        return new k_2<>(Observable.just(item));
    }

    /** map */
    public <R> k_2<R> A(Function<? super T, ? extends R> mapper) {
        return new k_2<>(map(mapper));
    }

    /** observeOn */
    public k_2<T> B(Scheduler scheduler) {
        return new k_2<>(observeOn(scheduler));
    }

    /** compose */
    public <R> k_2<R> d(ObservableTransformer<? super T, ? extends R> transformer) {
        return new k_2<>(compose(transformer));
    }

    /** retryWhen */
    public k_2<T> E(Function<? super Observable<Throwable>, ? extends ObservableSource<?>> handler) {
        return new k_2<>(retryWhen(handler));
    }

    /** subscribe(onNext) */
    public Disposable H(Consumer<? super T> onNext) {
        return subscribe(onNext);
    }

    /** delay */
    public k_2<T> i(long delay, TimeUnit unit) {
        return new k_2<>(delay(delay, unit));
    }

    /** subscribe(onNext, onError) */
    public Disposable I(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return subscribe(onNext, onError);
    }

    /** subscribeOn */
    public k_2<T> L(Scheduler scheduler) {
        return new k_2<>(subscribeOn(scheduler));
    }

    /** doOnNext */
    public k_2<T> o(Consumer<? super T> onNext) {
        return new k_2<>(doOnNext(onNext));
    }
}
