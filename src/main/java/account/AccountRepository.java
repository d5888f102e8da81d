package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;

import java.util.ArrayList;
import java.util.List;

import accounts.AccountsService;
import usersession.UserSession;

/**
 * The accounts signed in on this device and their sessions, kept in their own preferences file so
 * they outlive a switch of study store. The active account is the first of the list: the one
 * signed in last, or after a sign-out the first one left.
 */
public class AccountRepository implements AccountsService, UserSession, account.AccountSession {

    /** The accounts, also findable by email, else username, else mobile. */
    public static class AccountList extends ArrayList<Account> {
        public Account get(String email, String username, String mobile) {
            for (Account account : this) {
                if (!TextUtils.isEmpty(email) && email.equals(account.getEmail())) return account;
            }
            for (Account account : this) {
                if (!TextUtils.isEmpty(username) && username.equals(account.getUsername())) return account;
            }
            for (Account account : this) {
                if (!TextUtils.isEmpty(mobile) && mobile.equals(account.getMobile())) return account;
            }
            return null;
        }
    }

    private static final Gson GSON = new Gson();

    private static AccountRepository instance;

    private final SharedPreferences preferences;
    private final AccountList accounts;
    private final List<AccountSession> sessions;

    /** The one store of the process, so every view of it sees the same accounts. */
    public static synchronized AccountRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AccountRepository(context.getApplicationContext());
        }
        return instance;
    }

    /** The store is read again from its preferences at the next getInstance. */
    public static synchronized void reload() {
        instance = null;
    }

    private AccountRepository(Context context) {
        preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
        AccountList storedAccounts = GSON.fromJson(preferences.getString("accounts", null), AccountList.class);
        accounts = storedAccounts != null ? storedAccounts : new AccountList();
        List<AccountSession> storedSessions = GSON.fromJson(preferences.getString("sessions", null),
                new TypeToken<List<AccountSession>>() { }.getType());
        sessions = storedSessions != null ? storedSessions : new ArrayList<>();
    }

    /** A newly signed-in account becomes the active one; an account already known is replaced. */
    @Override
    public void addAccount(Account account) {
        accounts.remove(accounts.get(account.getEmail(), account.getUsername(), account.getMobile()));
        accounts.add(0, account);
        persist();
    }

    /** Replaces the known account in its place, or adds it when unknown. */
    @Override
    public void updateAccount(Account account) {
        int index = accounts.indexOf(accounts.get(account.getEmail(), account.getUsername(), account.getMobile()));
        if (index < 0) {
            accounts.add(account);
        } else {
            accounts.set(index, account);
        }
        persist();
    }

    @Override
    public void setSession(AccountSession session) {
        AccountSession known = !TextUtils.isEmpty(session.getEmail()) ? findSessionByEmail(session.getEmail())
                : findSessionByMobile(session.getMobile());
        sessions.remove(known);
        sessions.add(session);
        persist();
    }

    public boolean hasOtherAccounts() {
        return accounts.size() > 1;
    }

    /**
     * The given account (found by email, else username, else mobile) is signed out: it and its
     * session leave the store, and the first account left becomes the active one.
     */
    public void saveAccount(String email, String username, String mobile) {
        Account account = accounts.get(email, username, mobile);
        if (account != null) {
            accounts.remove(account);
            sessions.remove(findSession(account));
        }
        persist();
    }

    public Account getActiveAccount() {
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public AccountList getAccountStore() {
        return accounts;
    }

    public AccountSession findSessionByEmail(String email) {
        for (AccountSession session : sessions) {
            if (!TextUtils.isEmpty(email) && email.equals(session.getEmail())) return session;
        }
        return null;
    }

    public AccountSession findSessionByUsername(String username) {
        for (AccountSession session : sessions) {
            if (!TextUtils.isEmpty(username) && session.getSessionInfo() != null
                    && username.equals(session.getSessionInfo().getUserName())) return session;
        }
        return null;
    }

    public AccountSession findSessionByMobile(String mobile) {
        for (AccountSession session : sessions) {
            if (!TextUtils.isEmpty(mobile) && mobile.equals(session.getMobile())) return session;
        }
        return null;
    }

    @Override
    public boolean hasMultipleAccounts() {
        return hasOtherAccounts();
    }

    @Override
    public void setCurrentAccount(String email, String username, String mobile) {
        saveAccount(email, username, mobile);
    }

    @Override
    public Account getCurrentAccount() {
        return getActiveAccount();
    }

    @Override
    public AccountList getAccounts() {
        return accounts;
    }

    /** The session of the account known by this email, username or mobile. */
    @Override
    public AccountSession getAccountSession(String loginId) {
        AccountSession session = findSessionByEmail(loginId);
        if (session == null) session = findSessionByUsername(loginId);
        return session != null ? session : findSessionByMobile(loginId);
    }

    /** Whether the active account signed in the legacy way (its session says so). */
    @Override
    public boolean isLegacyUser() {
        AccountSession session = getActiveAccount() == null ? null : findSession(getActiveAccount());
        return session != null && session.getSessionInfo() != null && session.getSessionInfo().isLagacyUser();
    }

    @Override
    public Account getAccount() {
        return getActiveAccount();
    }

    @Override
    public void setAccount(String email, String username, String mobile) {
        saveAccount(email, username, mobile);
    }

    AccountSession findSession(Account account) {
        AccountSession session = findSessionByEmail(account.getEmail());
        if (session == null) session = findSessionByUsername(account.getUsername());
        return session != null ? session : findSessionByMobile(account.getMobile());
    }

    private void persist() {
        preferences.edit().putString("accounts", GSON.toJson(accounts)).putString("sessions", GSON.toJson(sessions)).apply();
    }
}
