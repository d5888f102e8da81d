// Stands for io.reactivex.disposables.CompositeDisposable (RxJava 2, a final class) under the name the code uses; hands on to one.
package io.reactivex.disposables;

import io.reactivex.internal.disposables.DisposableContainer;

public class a_2 implements Disposable, DisposableContainer {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public boolean add(Disposable d) {
        return disposables.add(d);
    }

    @Override
    public boolean remove(Disposable d) {
        return disposables.remove(d);
    }

    @Override
    public boolean delete(Disposable d) {
        return disposables.delete(d);
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
