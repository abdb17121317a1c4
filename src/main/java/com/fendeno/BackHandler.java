/*
 * Contract for consuming a back press: handleBack returns true when it handled it.
 */
package com.fendeno;

public interface BackHandler
{
	boolean handleBack();
}
