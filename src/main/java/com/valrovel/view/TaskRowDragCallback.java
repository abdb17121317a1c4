/*
 * Declares row-drag start, move and end callbacks taking position and y; only the start callback
 * returns a boolean.
 */
package com.valrovel.view;

public interface TaskRowDragCallback {

    public abstract boolean onRowDragStart(int position, int y);

    public abstract void onRowDragMove(int position, int y);

    public abstract void onRowDragEnd(int position, int y);
}
