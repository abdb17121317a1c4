/*
 * Holder for task rows and the adapter built over them; the loaders pass getItems() to the
 * adapter, so both refer to the same list.
 */
package com.valrovel.loader;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;

import java.util.ArrayList;

public class TaskData {

    private ArrayList<TreeNode> items;
    private TaskListAdapter2<TreeNode> adapter;

    public TaskListAdapter2<TreeNode> getAdapter() {
        return adapter;
    }

    public ArrayList<TreeNode> getItems() {
        return items;
    }

    public void setItems(ArrayList<TreeNode> items) {
        this.items = items;
    }

    public void setAdapter(TaskListAdapter2<TreeNode> adapter) {
        this.adapter = adapter;
    }

}
