/*
 * Works with the system AccountManager through an injected Context. It finds Google accounts by
 * name, fetches OAuth tokens for them, registers the app's own account with hourly sync, and reads
 * or removes app accounts. Token fetching runs only when the injected context is an Activity; the
 * other methods work with any context.
 */
package com.valrovel.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.os.Bundle;

import com.google.inject.Inject;

import java.io.IOException;

public class AccountHelper implements AccountProvider {
	
	@Inject
	private Context mContext;

	public Account[] getGoogleAccounts() {
		return AccountManager.get(mContext).getAccountsByType("com.google");
	}
	
	@Override
	public Account findAccount(String strAccountName) {
		Account account = null;
		// Returns the first Google account whose name matches exactly, or null when none does.
		for (Account acc : getGoogleAccounts()) {
			if (acc.name.equals(strAccountName)) {
				account = acc;
				break;
			}
		}
		
		return account;
	}
	
	@Override
	public String getAuthToken2(Account account, String lastToken)
			throws AuthenticatorException,
			OperationCanceledException,
			IOException {
		
		String authToken = null;
		
		// A previous token is first removed from the cache, so the request below has to obtain a
		// new one instead of returning the cached one.
		if (lastToken != null) {
			AccountManager.get(mContext)
				.invalidateAuthToken("com.google", lastToken);
		}

		if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // A finishing activity yields null without any token being requested.
            if (activity.isFinishing())return null;
            
            AccountManagerFuture<Bundle> future = AccountManager.get(mContext).getAuthToken(
                    account,
                    "oauth2:" + "https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email",
                    null, activity, null, null);
            // getResult blocks until the request finishes and throws the declared exceptions on
            // failure.
            Bundle result = future.getResult();
            authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            
            // A freshly fetched token is invalidated once and requested again
            if (lastToken == null) {
            	// The nested call passes a non-null token, so the recursion stops after one level.
            	authToken = getAuthToken2(account, authToken);
            }
        }
		
		return authToken;
	}
	
	@Override
	public void setAccountName(String name) {
		Account account = new Account(name, "com.valrovel");
		AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
		
		// addAccountExplicitly returns false when the account already exists, so the sync settings
		// below are applied only to a newly added account.
		if(accountManager.addAccountExplicitly(account, null, null)) {
			String authority = "com.valrovel";

			// Inform the system that this account supports sync
			ContentResolver.setIsSyncable(account, authority, 1);
			// Inform the system that this account is eligible for auto sync when the network is up
			ContentResolver.setSyncAutomatically(account, authority, true);

			// Recommend a schedule for automatic synchronization. The system may modify this based
			// on other scheduled syncs and network utilization.
			for (PeriodicSync curPeriodicSync : ContentResolver.getPeriodicSyncs(account, authority)) {
				// Every existing periodic sync for this account and authority is removed first, so
				// only the one added below remains.
				ContentResolver.removePeriodicSync(
					curPeriodicSync.account, 
					curPeriodicSync.authority, 
					curPeriodicSync.extras);
			}
			
			// The period is in seconds, so 3600 schedules a sync about once an hour, with empty
			// extras.
			ContentResolver.addPeriodicSync(account, authority, new Bundle(), 
					3600L);
		}
	}
	
	public Account[] getAppAccounts() {
		return AccountManager.get(mContext).getAccountsByType("com.valrovel");
	}

    @Override
    public Account getSelectedAccount() {
    	Account selected = null;
    	
    	Account[] accounts = getAppAccounts();
    	
    	// With several app accounts the first one returned is used; with none the result is null.
    	if (accounts.length > 0) {
    		selected = accounts[0];
    	}
    	
    	return selected;
    }
    
    @Override
    public void clearAccount() {
    	Account[] accounts = getAppAccounts();
    	for (Account acc : accounts) {
    		// Removal is requested without a callback, so it may still be in progress when this
    		// method returns.
    		AccountManager.get(mContext).removeAccount(acc, null, null);
		}
    }
}
