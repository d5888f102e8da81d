/*
 * Shows the accounts saved on the device in a dialog and turns each choice into an
 * AccountToggleRequest posted on the default EventBus, so whichever screen subscribes to that
 * event does the actual switching, adding or signing out. The login id of the signed-in account
 * comes in through the fragment arguments. It is matched against each account's e-mail or mobile
 * both to mark that account's label and to ignore a tap on it.
 */
package com.thread.TURBO.ui.fragment.profile.accounts;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import account.AccountRepository;
import events.AccountToggleRequest;

/**
 * The accounts stored on this device. Picking another account asks the profile screen to sign in
 * with it (action 0); "Add account" asks it to verify and set up a new one (1); "Sign out" signs
 * the current one out (2). The current account (by its e-mail or mobile) is marked.
 */
public class AccountListFragment extends DialogFragment {

    /**
     * Key of the login id in the argument bundle, which the fragment framework keeps when it
     * recreates the dialog.
     */
    private static final String ARG_LOGIN_ID = "AccountListFragment.loginId";

    /**
     * Passing null here means no account counts as current, so none is marked and a tap on any of
     * them posts action 0.
     */
    public static AccountListFragment newInstance(String loginId) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN_ID, loginId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only e-mail and mobile are compared, not the username, so an account known only by username
     * is never treated as current.
     */
    private static boolean isCurrent(Account account, String loginId) {
        return loginId != null && (loginId.equals(account.getEmail()) || loginId.equals(account.getMobile()));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments leave loginId null, which isCurrent treats as "no current account".
        String loginId = getArguments() != null ? getArguments().getString(ARG_LOGIN_ID) : null;
        List<Account> accounts = AccountRepository.getInstance(requireContext()).getAccounts();
        String[] labels = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            // The label falls back from e-mail to mobile to username: an account with no e-mail
            // but a mobile number shows the number.
            String label = account.getEmail() != null ? account.getEmail()
                    : account.getMobile() != null ? account.getMobile() : account.getUsername();
            // The current account's label goes into the account_current format string as its
            // argument.
            labels[i] = isCurrent(account, loginId) ? getString(R.string.account_current, label) : label;
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_accounts)
                .setItems(labels, (dialog, which) -> {
                    // which is a position in labels, and labels was filled from this same list in
                    // order, so it indexes the right account.
                    Account account = accounts.get(which);
                    // A tap on the current account posts nothing; the dialog just closes.
                    if (!isCurrent(account, loginId)) {
                        EventBus.getDefault().post(new AccountToggleRequest(0, account.getEmail(), account.getUsername(), account.getMobile()));
                    }
                })
                .setPositiveButton(R.string.account_add, (dialog, which) ->
                        EventBus.getDefault().post(new AccountToggleRequest(1, null, null, null)))
                .setNeutralButton(R.string.sign_out, (dialog, which) ->
                        EventBus.getDefault().post(new AccountToggleRequest(2, null, null, null)))
                .setNegativeButton(R.string.label_cancel, null)
                .create();
    }
}
