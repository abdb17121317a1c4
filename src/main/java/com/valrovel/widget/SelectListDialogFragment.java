/*
 * Dialog that lets the user pick a list for a new task: own lists and, when the tryout helper is
 * inactive, shared lists, as expandable groups. The widget id comes from the arguments or saved
 * state under "mWidgetId". A child tap reports the item's order and type to the host activity
 * through ListSelectedListener and dismisses; any dismissal finishes the host activity.
 */
package com.valrovel.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.fendeno.R;
import com.fendeno.CustomDialogFragment;
import com.valrovel.adapter.TaskGroupAdapter;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.TimerController;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.model.SharedList;
import com.valrovel.repository.SharedListStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectListDialogFragment extends CustomDialogFragment
							implements ExpandableListView.OnChildClickListener{
	/**
	 * Group order is lists 0, shared 1; childItems is keyed by these title strings.
	 */
	private List<String> groupTitles;
	private HashMap<String, List<ContentMenuItem>> childItems;
	private int widgetId;
	
	@Inject private SharedListStore mSharedListRepository;
	@Inject private TimerController mTryoutHelper;
	@Inject private ModelConverter converter;
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Same key as the arguments, so onCreate can restore from either.
		outState.putInt("mWidgetId", widgetId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set on first creation or bundle is null; a missing key gives 0.
		Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        widgetId = bundle.getInt("mWidgetId");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Layout and title are set before super.onCreateView inflates the content.
		this.setCustomLayoutResId(R.layout.fragment_dialog_task_expandable_list);
		this.setTitleResId(R.string.select_list);
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		ExpandableListView list = (ExpandableListView)
										v.findViewById(R.id.expandable_list_view);
		
		groupTitles = new ArrayList<String>();
		
		groupTitles.add(getResources().getString(R.string.list_label));
		
		// The shared group is added only while the tryout helper is inactive, keeping groupTitles
		// and childItems in step.
		if (!mTryoutHelper.isActive()){
			groupTitles.add(getResources().getString(R.string.shared_list_label));
		}
		
		childItems = new HashMap<String, List<ContentMenuItem>>();
		
		List<ContentMenuItem> rows;
		rows = new ArrayList<ContentMenuItem>();
		List<SharedList> sharedLists = new ArrayList<SharedList>();
		
		sharedLists.addAll(mSharedListRepository.findByOwnership(false));
		rows.addAll(converter.convertSharedListsByMenu(sharedLists, ContentMenuType.LIST));
		
		childItems.put(groupTitles.get(0), rows);
		
		if (!mTryoutHelper.isActive()){
			rows = new ArrayList<ContentMenuItem>();
			sharedLists = mSharedListRepository.findByOwnership(true);
			if (sharedLists.size() > 0){
				rows.addAll(converter.convertSharedListsByMenu(sharedLists, ContentMenuType.SHARED));
			}else{
				// Placeholder when no shared lists exist; order -1 makes taps on it do nothing.
				ContentMenuItem item = new ContentMenuItem();
				item.setType(ContentMenuType.SHARED);
				item.setLabel(getString(R.string.list_no_lists));
				item.setOrder(-1);
				
				rows.add(item);
			}
			
			childItems.put(groupTitles.get(1), rows);
		}
		
		list.setAdapter(new TaskGroupAdapter(getActivity(),
				  							 R.layout.row_expandable_list_group,
											 R.layout.row_expandable_list_child,
											 groupTitles, childItems));
		
		list.setOnChildClickListener(this);
		
		return v;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					 							int childPosition, long id) {
		
		// Group position maps to a title, the title to that group's children.
		ContentMenuItem item = childItems.get(groupTitles.get(groupPosition)).get(childPosition);
		
		// Only real items are reported; the host must implement ListSelectedListener or this cast
		// throws ClassCastException.
		if (item.getOrder() != -1){
			((ListSelectedListener) getActivity()).
				onContentMenuSelected(item.getOrder(), item.getType());
			
			this.dismissSafely();
		}
		
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Every dismissal finishes the host, whether an item was picked or the dialog was
		// cancelled.
		if (getActivity() != null){
			getActivity().finish();
		}
	}
	
}
