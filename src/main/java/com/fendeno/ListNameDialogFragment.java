/*
 * Dialog for typing a list name, used to add a list or, with a delete button, to edit one. Callers
 * set the mode, name, position and listener before show; onCreateDialog and onCreateView then
 * choose the title and whether delete appears. Done, Cancel and Enter all pass through onClick,
 * which reports to the listener and dismisses. Delete first goes through a confirmation whose
 * listener reads this dialog's position and listener fields.
 */
package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class ListNameDialogFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {

    public static int MODE_ADD = 0;

    public static int MODE_EDIT = 1;

    /**
     * The default is add mode, so a dialog shown without setMode has no delete button and creates
     * a list on Done.
     */
    private int mode = MODE_ADD;

    private String listName;

    private EditText nameEditText;

    private ImageButton deleteButton;

    private View.OnClickListener deleteClickListener = new DeleteButtonListener(this);

    DialogInterface.OnClickListener dialogClickListener = new DeleteConfirmListener2(this);

    private View.OnKeyListener keyListener = new EnterKeyListener(this);

    ListEditCallbacks listener;

    /**
     * Adapter row index, set by the edit path; it is passed back on rename and on delete.
     */
    int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requests the soft keyboard together with the dialog so the name can be typed at once;
        // onDismiss hides it again.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setNegativeButton(R.string.cancel, this);
        setPositiveButton(R.string.done, this);
        setCustomLayoutResId(R.layout.fragment_dialog_task_list_edit);

        // Any mode value other than the two constants leaves the title unset.
        if (mode == MODE_ADD) {
            setTitleResId(R.string.list_add);
        }
        if (mode == MODE_EDIT) {
            setTitleResId(R.string.list_edit);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        nameEditText = (EditText) view.findViewById(R.id.txt_edit_list_name);
        nameEditText.setText(listName);
        nameEditText.setOnKeyListener(keyListener);

        deleteButton = (ImageButton) view.findViewById(R.id.btn_delete_list);

        // In add mode the delete button is removed from the layout; in edit mode it opens the
        // delete confirmation.
        if (mode == MODE_ADD) deleteButton.setVisibility(View.GONE);
        if (mode == MODE_EDIT) deleteButton.setOnClickListener(deleteClickListener);

        return view;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(ListEditCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_NEGATIVE) {
            if (listener != null) listener.onDialogCancelled();
            dismissSafely();
        }
        else if (i == DialogInterface.BUTTON_POSITIVE) {
            // An empty name adds or renames nothing; the list is enabled again, as on Cancel.
            if (nameEditText.getText().length() == 0) {
                if (listener != null) listener.onDialogCancelled();
                // Returning without dismissSafely keeps the dialog open, so the user can still
                // type a name or cancel.
                return;
            }

            // Both branches read the text, report it and dismiss; without a listener the dialog
            // simply closes.
            if (mode == MODE_ADD) {
                String name = nameEditText.getText().toString();
                if (listener != null) listener.onListCreated(name);
                dismissSafely();
            }
            else if (mode == MODE_EDIT) {
                String name = nameEditText.getText().toString();
                if (listener != null) listener.onListRenamed(position, name);
                dismissSafely();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final Dialog d = (Dialog) dialog;
        // The keyboard is hidden before the base class handles the dismissal.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onDismiss(dialog);
    }
}
