package com.valrovel.view;

import android.view.View;

/**
 * Колбэк для событий нажатий на строку (элемент списка задач).
 * Используется в трёх реализациях списков.
 */
public interface RowActionListener {

    /**
     * Вызывается при нажатии на элемент списка.
     *
     * @param position индекс элемента
     * @param view     само View элемента
     */
    void onRowAction(int position, View view);
}
