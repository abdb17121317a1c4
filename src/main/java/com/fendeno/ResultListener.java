/*
 * A callback that receives a selected Integer option and a completion signal.
 */
package com.fendeno;

public interface ResultListener {

	void onSelected(Integer selectedOption);
	void onFinished();

}
