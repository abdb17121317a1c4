/*
 * Dialog for choosing a task list. onCreateDialog sets the buttons, custom layout and title.
 * onCreateView fills a list view with lists loaded by findByOwnership(false) and checks the row
 * for selectedListId. Row taps update selectedListId. Done reports that id to the callback, or to
 * the target fragment when no callback is set, and Cancel only dismisses.
 */
package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrovel.adapter.TaskListAdapter;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.model.SharedList;
import com.valrovel.repository.SharedListStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment used to display the task lists to choose from.
 */
public class TaskListPickerDialog extends CustomDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Optional; when it is unset, the target fragment is cast to ListSelectionCallback instead.
	 */
	private ListSelectionCallback callback;
	private TaskListAdapter<ContentMenuItem> listAdapter;

	/**
	 * Starts as the preselected id given to setSelectedListId and is then replaced by each tapped
	 * row's id; Done reports it even if no row was tapped.
	 */
	private int selectedListId;

	@Inject
	private SharedListStore mListRepository;
	@Inject
	private ModelConverter mConverter;

	// Methods
	private ListSelectionCallback updateTitle() {
		// Returns callback when it is set, else the target fragment; a target that is not a
		// ListSelectionCallback fails with ClassCastException.
		if (callback != null) {
			return callback;
		}

		return (ListSelectionCallback) getTargetFragment();
	}

	public void setSelectedListId(int selectedListId) {
		this.selectedListId = selectedListId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setRetainInstance(true) keeps this fragment instance, with selectedListId and callback,
		// across configuration changes.
		setRetainInstance(true);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Both buttons route to this class's onClick, which tells them apart by the which
		// argument.
		setPositiveButton(R.string.done, this);
		setNegativeButton(R.string.cancel, this);

		setCustomLayoutResId(R.layout.fragment_dialog_task_list);
		setTitleResId(R.string.list_move_to);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		ListView listView = (ListView) view.findViewById(R.id.lv_task_list);

		List<SharedList> items = mListRepository.findByOwnership(false);
		ArrayList<ContentMenuItem> ui = mConverter.convertSharedLists(items);

		listAdapter = new TaskListAdapter<ContentMenuItem>(getActivity(), R.layout.row_task_list_dialog, ui);
		listView.setOnItemClickListener(this);
		listView.setAdapter(listAdapter);
		// findPositionById maps the stored id to a row, so the current choice appears checked when
		// the dialog opens.
		listView.setItemChecked(listAdapter.findPositionById(selectedListId), true);

		return view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			this.dismissSafely();
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			// Report back the selected task list
			updateTitle().onListSelected(selectedListId);
			this.dismissSafely();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only stores the row's getOrder value as the selected id; nothing is reported until
		// Done is pressed.
		selectedListId = listAdapter.getList(position).getOrder();
	}

}
