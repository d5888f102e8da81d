package nc;

/** A skin-tracker step layout that shows and hides its loading indicator. */
public interface SkinLayout {
    void showLoading();

    void hideLoading();
}
