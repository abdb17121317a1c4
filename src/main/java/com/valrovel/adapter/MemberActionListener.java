/*
 * Callbacks for a member row's leave and delete buttons.
 */
package com.valrovel.adapter;

import android.view.View;

public abstract interface MemberActionListener {

	public abstract void BtnLeaveClickListener(View view);

	public abstract void BtnDeleteClickListener(View view);
}
