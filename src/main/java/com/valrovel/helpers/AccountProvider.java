/*
 * Declares account handling: setting an account name, reading the selected account, clearing it,
 * finding an account by email, and fetching an auth token for a scope.
 */
package com.valrovel.helpers;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface AccountProvider {

    void setAccountName(String accountName);

    Account getSelectedAccount();

    void clearAccount();

    Account findAccount(String email);

    String getAuthToken2(Account account, String scope) throws AuthenticatorException, OperationCanceledException, IOException;
}
