/*
 * Dialog that lets the user pick what a widget shows: date ranges, lists and, when the tryout
 * helper is inactive, shared lists, arranged as expandable groups. The widget id arrives in the
 * arguments or saved state under "mWidgetId" and is used to read that widget's preferences and
 * expand the group matching its current mode. A child tap reports the item's order and type to the
 * host activity through DatesOrListSelectedListener and dismisses; any dismissal finishes the host
 * activity.
 */
package com.valrovel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.TimerController;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.model.SharedList;
import com.valrovel.repository.SharedListStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectDatesOrListDialogFragment extends CustomDialogFragment
							implements ExpandableListView.OnChildClickListener{
	
	/**
	 * Group order is dates 0, lists 1, shared 2; childItems is keyed by these title strings, so
	 * lookups go through groupTitles.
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
		// Saved under the same key the arguments use, so onCreate can read either source.
		outState.putInt("mWidgetId", widgetId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set on first creation, or bundle is null; a missing key yields 0.
		Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        widgetId = bundle.getInt("mWidgetId");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Resizes the dialog when the soft keyboard appears rather than covering it.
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
		
		groupTitles.add(getResources().getString(R.string.dates_label));
		groupTitles.add(getResources().getString(R.string.list_label));
		
		// The shared group exists only while the tryout helper is inactive; onCreateView and the
		// expand logic below both check this.
		if (!mTryoutHelper.isActive()){
			groupTitles.add(getResources().getString(R.string.shared_list_label));
		}
		
		childItems = new HashMap<String, List<ContentMenuItem>>();
		
		List<ContentMenuItem> rows;
		
		rows = new ArrayList<ContentMenuItem>();
		
		// Each dates child stores its DatesListType value as order; that value is passed as listId
		// and later decoded by the widget factory as a date range.
		ContentMenuItem item = new ContentMenuItem();
		item.setType(ContentMenuType.DATES);
		item.setOrder(DatesListType.TODAY.getValue());
		item.setLabel(DatesListType.TODAY.getTitle(getActivity()));
		rows.add(item);
		
		item = new ContentMenuItem();
		item.setType(ContentMenuType.DATES);
		item.setOrder(DatesListType.TOMORROW.getValue());
		item.setLabel(DatesListType.TOMORROW.getTitle(getActivity()));
		rows.add(item);
		
		item = new ContentMenuItem();
		item.setType(ContentMenuType.DATES);
		item.setOrder(DatesListType.WEEK.getValue());
		item.setLabel(DatesListType.WEEK.getTitle(getActivity()));
		rows.add(item);
		
		childItems.put(groupTitles.get(0), rows);
		
		rows = new ArrayList<ContentMenuItem>();
		List<SharedList> sharedLists = new ArrayList<SharedList>();
		
		sharedLists.addAll(mSharedListRepository.findByOwnership(false));
		rows.addAll(converter.convertSharedListsByMenu(sharedLists, ContentMenuType.LIST));
		
		childItems.put(groupTitles.get(1), rows);
		
		if (!mTryoutHelper.isActive()){
			rows = new ArrayList<ContentMenuItem>();
			sharedLists = mSharedListRepository.findByOwnership(true);
			if (sharedLists.size() > 0){
				rows.addAll(converter.convertSharedListsByMenu(sharedLists, ContentMenuType.SHARED));
			}else{
				// Placeholder for no shared lists; its order of -1 makes onChildClick ignore taps
				// on it.
				item = new ContentMenuItem();
				item.setType(ContentMenuType.SHARED);
				item.setLabel(getString(R.string.list_no_lists));
				item.setOrder(-1);
				
				rows.add(item);
			}	
			
			childItems.put(groupTitles.get(2), rows);
		}
		
		list.setAdapter(new TaskGroupAdapter(getActivity(),
				  							 R.layout.row_expandable_list_group,
											 R.layout.row_expandable_list_child,
											 groupTitles, childItems));
		
		list.setOnChildClickListener(this);
		
		SharedPreferences pref = getActivity().getSharedPreferences("widget_" + widgetId,
										  			Context.MODE_PRIVATE);
		// Falls back to whatever type value 0 maps to when the widget has no stored mode.
		ContentMenuType contentMenuType = ContentMenuType.fromValue(pref.getInt("contentMenuType", 0));
		
		if (contentMenuType == ContentMenuType.DATES){
			list.expandGroup(0);	
		}else if (contentMenuType == ContentMenuType.LIST){
			list.expandGroup(1);
		}else if (contentMenuType == ContentMenuType.SHARED){
			// Expanding index 2 without the shared group would be out of range, hence the second
			// check.
			if (!mTryoutHelper.isActive()){
				list.expandGroup(2);
			}
		}
		
		return v;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					 							int childPosition, long id) {
		
		ContentMenuItem item = childItems.get(groupTitles.get(groupPosition)).get(childPosition);
		
		// Returns true whether or not anything was selected, so the list does not handle the click
		// further.
		if (item.getOrder() != -1){
			((DatesOrListSelectedListener) getActivity()).
				onContentMenuSelected(item.getOrder(), item.getType());
			
			this.dismissSafely();
		}	
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Finishes the host activity on every dismissal, after a selection or a cancel alike; the
		// null check covers a fragment already detached.
		if (getActivity() != null){
			getActivity().finish();
		}	
	}
	
}
