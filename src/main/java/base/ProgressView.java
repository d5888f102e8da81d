package base;

/** A view that can show and hide its progress indicator. */
public interface ProgressView {
    void showProgress();

    void hideProgress();
}
