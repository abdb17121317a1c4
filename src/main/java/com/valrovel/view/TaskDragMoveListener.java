/*
 * Callback interface whose single method receives an x and y drag position.
 */
package com.valrovel.view;

public interface TaskDragMoveListener {

    public abstract void onDragMove(int x, int y);
}
