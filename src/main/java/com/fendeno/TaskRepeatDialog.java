package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrovel.adapter.TaskRepeatAdapter;
import com.valrovel.enumerator.TaskRepeatType;

/**
 * Dialog that lets the user pick a repeat type from a list and reports the choice when a button is
 * pressed. Clicking a row only updates the held repeatType. Done reports that value, Clear reports
 * NONE, and Cancel reports nothing. The choice goes to the listener set through setListener, or to
 * the target fragment if none was set.
 */
public class TaskRepeatDialog extends CustomDialogFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener {

    private TaskRepeatAdapter adapter;
    private TaskRepeatType repeatType;

    public TaskRepeatDialog() {
        // Default constructor.
    }

    public void setRepeatType(TaskRepeatType repeatType) {
        this.repeatType = repeatType;
    }

    private TaskRepeatSelectionListener listener;

    public void setListener(TaskRepeatSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The target fragment must implement TaskRepeatSelectionListener when no listener is set, or
     * the cast throws ClassCastException.
     */
    private TaskRepeatSelectionListener updateTitle() {
        // If listener was not set externally get callback from target fragment.
        return listener != null ? listener : (TaskRepeatSelectionListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps repeatType and listener across configuration changes.
        setRetainInstance(true);
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setPositiveButton(R.string.done, this);
        setNegativeButton(R.string.cancel, this);
        // Clear is offered only when a repeat type other than NONE is already selected.
        if (repeatType != TaskRepeatType.NONE) {
            setNeutralButton(R.string.clear, this);
        }

        setCustomLayoutResId(R.layout.fragment_dialog_task_list);
        setTitleResId(R.string.repeat);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView repeatListView = (ListView) view.findViewById(R.id.lv_task_list);
        adapter = new TaskRepeatAdapter(getActivity());
        repeatListView.setOnItemClickListener(this);
        repeatListView.setAdapter(adapter);
        // The current repeatType is pre-checked at the index the adapter reports for it.
        repeatListView.setItemChecked(adapter.indexOf(repeatType), true);
        return view;
    }

    /**
     * Buttons other than neutral and positive are not handled here.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_NEUTRAL) {
            updateTitle().onRepeatTypeSelected(TaskRepeatType.NONE);
            dismissSafely();
        } else if (which == Dialog.BUTTON_POSITIVE) {
            updateTitle().onRepeatTypeSelected(repeatType);
            dismissSafely();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        repeatType = (TaskRepeatType) adapter.getItem(position);
    }
}
