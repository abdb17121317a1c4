/*
 * Background loader for the shared-list menu. It fetches lists from the store filtered by
 * ownership and converts them to menu items. It then builds an edit adapter with the list row
 * layout and the edit listener, returning items and adapter in a ListData.
 */
package com.valrovel.loader;

import android.content.Context;

import com.fendeno.R;
import com.valrovel.adapter.EditListener;
import com.valrovel.adapter.TaskListEditAdapter;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.model.SharedList;
import com.valrovel.repository.SharedListStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class SharedListsLoader extends DataLoader<ListData> {

    private Context context;
    private ContentMenuType menuType;
    private EditListener listener;

    @Inject
    private SharedListStore mSharedListRepository;

    @Inject
    private ModelConverter converter;

    public SharedListsLoader(Context context) {

        super(context);
        this.context = context;

    }

    public void setMenuType(ContentMenuType menuType) {
        this.menuType = menuType;
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    @Override
    public ListData loadData() {
        return buildSharedLists();
    }

    public ListData buildSharedLists() {

        ListData result = new ListData();

        // The ownership flag is true only for the SHARED menu type; DATES, LIST or a null menuType
        // all pass false.
        boolean byOwnership = menuType == ContentMenuType.SHARED;
        List<SharedList> sharedLists = mSharedListRepository.findByOwnership(byOwnership);

        ArrayList<ContentMenuItem> menuItems = converter.convertSharedLists(sharedLists);
        TaskListEditAdapter<ContentMenuItem> adapter = new TaskListEditAdapter<ContentMenuItem>(
                context,
                R.layout.row_task_list,
                menuItems
        );

        // The listener is attached after construction; if setListener was never called, null is
        // attached.
        adapter.setEditListener(listener);

        result.setItems(menuItems);
        result.setAdapter(adapter);

        return result;

    }

}
