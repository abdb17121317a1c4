/*
 * Single-method callback that receives a selected row's position.
 */
package com.valrovel.view;

public interface TaskRowSelectListener {

    public abstract void onRowSelected(int position);
}
