/*
 * Callbacks for a notification row's remove, accept and reject buttons.
 */
package com.valrovel.adapter;

import android.view.View;

public abstract interface NotificationActionListener {

	public abstract void ImgBtnRemoveClickListener(View view);

	public abstract void BtnAcceptClickListener(View view);

	public abstract void BtnRejectClickListener(View view);
}
