package usersession;

import android.content.Context;

import account.AccountSwitcher;

/** {@link AccountSwitcher} under the name the sign-out flows use. */
public class UserNavigator extends AccountSwitcher {

    public UserNavigator(Context context) {
        super(context);
    }

    public void navigate(String email, String username, String mobile) {
        switchTo(email, username, mobile);
    }
}
