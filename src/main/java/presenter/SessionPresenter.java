package presenter;

import android.app.Activity;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import account.AccountRepository;
import navigation.SessionNavigator;

/**
 * The main screen's session helpers: signing in again after the session expired (the stored
 * session no longer counts and sign-in opens; the accounts stay as they are), the hidden
 * time-travel gesture, and the date texts of the notification requests.
 */
public class SessionPresenter {

    /** The screen the presenter works for. */
    public interface Callback {
        void showProgress();

        void hideProgress();

        void openOnboarding();
    }

    private final Callback callback;
    private final SessionNavigator navigator;

    public SessionPresenter(Callback callback, AccountRepository accountManager, SessionNavigator navigator) {
        this.callback = callback;
        this.navigator = navigator;
    }

    public void signIn(Activity activity, String email, String cognitoUsername, String mobile) {
        navigator.toSignIn(callback::openOnboarding);
    }

    /** Three fingers down at once. */
    public boolean isTimeTravelGesture(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 3;
    }

    public String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
