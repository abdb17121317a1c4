/*
 * Single-method callback that receives one int position.
 */
package com.valrovel.view;

public interface TaskRowTapListener {

    public abstract void onRowTap(int position);
}
