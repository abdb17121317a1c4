package com.valrovel.billing;

/**
 * Stand-in for the store's in-app billing service, which can't be had here: the response code of
 * a billing call, 0 meaning success.
 */
public class BillingResult {
	private final int response;

	public BillingResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
