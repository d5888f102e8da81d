package mvp;

/** Base of the MVP presenters. */
public interface BasePresenter<V> {
    void attachView(V view);
}
