package com.thread.TURBO.utils;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SingleUtils {

    /** Work on the io scheduler, result on the main thread. */
    public static <T> SingleTransformer<T, T> applyDefault() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
