package com.valrovel.account;

/**
 * The verification key and e-mail of a Google identity, as the server knows them.
 */
public class OpenIdInfo {
	public String verificationKey;
	public String email;
}
