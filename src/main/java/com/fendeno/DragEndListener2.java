/*
 * When a drag is dropped on the view this listener is attached to, it brings the add button back,
 * unlocks the drawer, clears the highlight and flags a reload.
 */
package com.fendeno;

import android.view.DragEvent;
import android.view.View;

class DragEndListener2 implements View.OnDragListener {

	final TaskListContentFragment fragment;

	DragEndListener2(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
			case DragEvent.ACTION_DROP:
				fragment.addTaskButton.setVisibility(View.VISIBLE);
				fragment.getMainActivity().unlockDrawer();
				fragment.removeHighlight();
				fragment.reloadNeeded = true;
				break;
		}
		return false;
	}

}
