package com.valrovel.account;

/**
 * Called on the UI thread when an account task has finished.
 */
public interface TaskCallback {
	void onResult(Object... values);
}
