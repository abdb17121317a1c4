/*
 * Opens TaskDetailsActivity for a tapped row, passing the row's getPriority value as the taskId
 * extra with request code 0, and uses a slide-in transition. Taps are ignored while editMode is
 * set or before an adapter exists.
 */
package com.fendeno;

import android.content.Intent;

import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskRowSelectListener;

class TaskItemClickListener implements TaskRowSelectListener {

	final TaskListContentFragment fragment;

	TaskItemClickListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRowSelected(int position) {
		if (fragment.editMode || fragment.adapter == null) return;
		TreeNode task = fragment.adapter.itemAt(position);
		Intent intent = new Intent(fragment.getMainActivity(), TaskDetailsActivity.class);
		intent.putExtra("taskId", task.getPriority());
		fragment.startActivityForResult(intent, 0);
		fragment.getMainActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
	}

}
