/*
 * Background loader for the dates menu. It converts the DatesListType constants into menu items
 * and wraps them in an edit adapter using the dates row layout, returning both in a ListData.
 */
package com.valrovel.loader;

import android.content.Context;

import com.fendeno.R;
import com.valrovel.adapter.TaskListEditAdapter;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.ContentMenuItem;
import com.google.inject.Inject;

import java.util.ArrayList;

public class DatesLoader extends DataLoader<ListData> {

    private Context context;

    @Inject
    private ModelConverter converter;

    public DatesLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ListData loadData() {
        return buildDates();
    }

    public ListData buildDates() {

        ListData result = new ListData();

        // No store is queried; the rows come only from the enum constants, passed to the converter
        // in declaration order.
        DatesListType[] items = DatesListType.values();
        ArrayList<ContentMenuItem> menuItems = converter.convertDateTypes(items);
        TaskListEditAdapter<ContentMenuItem> adapter = new TaskListEditAdapter<ContentMenuItem>(
                context,
                R.layout.row_task_list_dates,
                menuItems
        );

        result.setItems(menuItems);
        result.setAdapter(adapter);

        return result;

    }

}
