/*
 * Callback through which an adapter hands on its clicked edit button view.
 */
package com.valrovel.adapter;

import android.view.View;

public interface EditListener {
	public void onEditClick(View v);
}
