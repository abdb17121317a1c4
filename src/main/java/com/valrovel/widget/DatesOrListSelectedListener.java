/*
 * Callback a host activity implements to receive a selected list id and content type.
 */
package com.valrovel.widget;

import com.valrovel.enumerator.ContentMenuType;

public interface DatesOrListSelectedListener {

	public void onContentMenuSelected(int listId, ContentMenuType contentMenuType);
	
}
