package account;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** Switches the app to another stored account. */
public class AccountSwitcher {

    private final Context context;

    public AccountSwitcher(Context context) {
        this.context = context;
    }

    /**
     * The account (found by email, else username, else mobile) becomes the active one, its stored
     * session becomes the signed-in session, and the app restarts from its launch screen. An
     * unknown account changes nothing.
     */
    public void switchTo(String email, String username, String mobile) {
        AccountRepository accounts = AccountRepository.getInstance(context);
        Account account = accounts.getAccountStore().get(email, username, mobile);
        if (account == null) {
            return;
        }
        accounts.addAccount(account);
        AccountSession session = accounts.findSession(account);
        if (session != null && session.getSessionInfo() != null) {
            MainApp.studyManager.saveSession(session.getSessionInfo());
            PreferenceStore.put(PreferenceKeys.SIGNED_IN, Boolean.TRUE);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launch);
        }
    }
}
