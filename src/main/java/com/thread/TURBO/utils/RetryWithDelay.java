/*
 * Retry policy for an RxJava retryWhen. Each upstream error either becomes a timer, whose tick
 * makes retryWhen resubscribe, or is passed on as the final error once the retry budget is spent.
 */
package com.thread.TURBO.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/** For retryWhen: retries up to maxRetries times, delayMillis apart, then passes the error on. */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * The count lives on the instance and is never reset, so all subscriptions sharing one
     * instance share its budget.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        // For example, with maxRetries 3 the first three errors each wait delayMillis and then
        // retry, and the fourth error ends the stream.
        return errors.flatMap(error -> ++retryCount <= maxRetries
                ? Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                : Observable.error(error));
    }
}
