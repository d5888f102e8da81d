// Stands for io.reactivex.ObservableSource (RxJava 2) under the name the code uses.
package yd;

import io.reactivex.ObservableSource;

public interface m_2<T> extends ObservableSource<T> {
}
