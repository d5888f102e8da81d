package account;

import com.thread.TURBO.accounts.model.Account;

/** The account store ({@link AccountRepository}) as the profile screen uses it. */
public interface AccountSession {
    boolean isLegacyUser();

    Account getAccount();

    AccountRepository.AccountList getAccounts();

    void setAccount(String email, String username, String mobile);
}
