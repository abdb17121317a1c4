/*
 * Callback interface that receives a single Long result through onResult.
 */
package com.fendeno;

public interface ResultCallback {
	void onResult(Long result);
}
