/*
 * Opens TaskDetailsActivity for the selected row, passing the node's getPriority value as taskId
 * with showParent true, and starts it for a result with request code 0 and a slide-in transition.
 */
package com.fendeno;

import android.content.Intent;

import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskRowSelectListener;

class TaskOpenListener3 implements TaskRowSelectListener {
	final TaskListFragment fragment;

	TaskOpenListener3(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRowSelected(int position) {

		// Selections made before an adapter exists are ignored.
		if (this.fragment.mainAdapter == null) {
			return;
		}

		TreeNode item = this.fragment.mainAdapter.itemAt(position);

		final Intent intent = new Intent(this.fragment.getActivity(), TaskDetailsActivity.class);
		intent.putExtra("showParent", true);
		intent.putExtra("taskId", item.getPriority());

		this.fragment.startActivityForResult(intent, 0);
		this.fragment.getActivity().overridePendingTransition(
				R.anim.right_slide_in,
				R.anim.fade_out);
	}
}
