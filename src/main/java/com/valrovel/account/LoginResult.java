package com.valrovel.account;

/**
 * The server's answer to a Google or device-account log in.
 */
public class LoginResult {
	public String verificationKey;
	public boolean canLogin;
	public String errorMessage;
}
