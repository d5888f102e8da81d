package usersession;

import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;

import account.AccountRepository;

/** The account store ({@link AccountRepository}) as the sign-out flows use it. */
public interface UserSession {
    boolean hasMultipleAccounts();

    void setCurrentAccount(String email, String username, String mobile);

    Account getCurrentAccount();

    AccountRepository.AccountList getAccounts();

    AccountSession getAccountSession(String loginId);
}
