package com.valrovel.account;

/**
 * Whether the Google import may run, or why not.
 */
public class ImportResult {
	public Boolean canImport;
	public String errorMessage;
}
