package com.fendeno;

/**
 * Callback interface used to listen for task list selection events.
 */
public interface ListSelectionCallback {

	/**
	 * Called with the id of the selected task list.
	 */
	void onListSelected(int listId);

}
