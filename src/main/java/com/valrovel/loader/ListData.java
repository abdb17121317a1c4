/*
 * Holder pairing the menu items with the edit adapter built from them, filled by the list loaders;
 * only the adapter can be read back.
 */
package com.valrovel.loader;

import com.valrovel.adapter.TaskListEditAdapter;
import com.valrovel.items.ContentMenuItem;

import java.util.ArrayList;

public class ListData {

    private ArrayList<ContentMenuItem> items;
    private TaskListEditAdapter<ContentMenuItem> adapter;

    public TaskListEditAdapter<ContentMenuItem> getAdapter() {
        return adapter;
    }

    public void setItems(ArrayList<ContentMenuItem> items) {
        this.items = items;
    }

    public void setAdapter(TaskListEditAdapter<ContentMenuItem> adapter) {
        this.adapter = adapter;
    }

}
