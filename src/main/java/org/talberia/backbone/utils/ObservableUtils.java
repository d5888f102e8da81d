package org.talberia.backbone.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObservableUtils {

    /** Work on the io scheduler, results on the main thread. */
    public static <T> ObservableTransformer<T, T> applyDefault() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
