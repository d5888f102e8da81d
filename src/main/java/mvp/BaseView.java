package mvp;

import base.ProgressView;

/** Base of the MVP views; a view without a progress or loading indicator keeps the no-op defaults. */
public interface BaseView extends ProgressView {
    @Override
    default void showProgress() {
    }

    @Override
    default void hideProgress() {
    }

    default void showLoading() {
    }

    default void hideLoading() {
    }
}
