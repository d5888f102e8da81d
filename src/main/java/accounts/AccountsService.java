package accounts;

import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;

/** The write side of the account store ({@link account.AccountRepository}), used at sign-in. */
public interface AccountsService {
    void addAccount(Account account);

    void updateAccount(Account account);

    void setSession(AccountSession session);
}
