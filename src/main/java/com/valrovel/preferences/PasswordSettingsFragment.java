/*
 * Presents a password-change form inside the settings screen and submits it to a background
 * ChangePasswordTask. The view holds new, repeat and old password fields. The old one is hidden
 * when the "HasNormalAccount" flag in the "CurrentUser" preferences is false, and is then left out
 * of the request. A checkbox switches all three fields between masked and plain text, and the
 * task's callback shows a confirmation dialog.
 */
package com.valrovel.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fendeno.R;
import com.fendeno.SimpleDialogFragment;
import com.valrovel.account.ChangePasswordTask;
import com.valrovel.account.TaskCallback;

public class PasswordSettingsFragment extends PreferenceFragment {

    /**
     * These three fields are assigned in onCreateView, and the listeners below read them, so they
     * need the view to have been created.
     */
    EditText newPassword;

    EditText repeatPassword;

    EditText oldPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_change, container, false);

        newPassword = (EditText)view.findViewById(R.id.newUserPassword);
        repeatPassword = (EditText)view.findViewById(R.id.repeatNewUserPassword);
        oldPassword = (EditText)view.findViewById(R.id.oldUserPassword);

        // When the flag is false or missing, there is no old password to enter, so the field is
        // removed from the layout entirely.
        boolean hasNormalAccount = this.hasNormalAccount();
        if (!hasNormalAccount) {
            oldPassword.setVisibility(View.GONE);
        }

        CheckBox showPasswordCheckBox = (CheckBox)view.findViewById(R.id.showPassword);
        showPasswordCheckBox.setOnCheckedChangeListener(showPasswordListener);

        Button passwordChangeButton = (Button)view.findViewById(R.id.passwordChangeButton);
        passwordChangeButton.setOnClickListener(saveClickListener);

        return view;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hide keyboard.
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden using the window token of the currently focused view,
            // before the task starts.
            inputManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(),
                    0);

            // Try to change password.
            ChangePasswordTask task = new ChangePasswordTask(getActivity());
            task.setNewPassword(newPassword.getText().toString());
            task.setConfirmPassword(repeatPassword.getText().toString());
            // The flag is read again here instead of being cached, so the old password is sent
            // only in the case where its field was shown.
            if (hasNormalAccount()) {
                task.setOldPassword(oldPassword.getText().toString());
            }
            // The callback is attached before execute so the task has it when it reports back.
            task.setListener(passwordChangedCallback);
            task.execute();
        }
    };

    private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked restores dot masking. Checked switches to HideReturnsTransformationMethod,
            // which shows the characters and only maps line breaks. The old password field is
            // switched too, even when it is hidden.
            if (!isChecked) {
                newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                repeatPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                repeatPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };

    /**
     * Reads the flag from the same private "CurrentUser" file that the other settings screens use,
     * and a missing key counts as false.
     */
    final boolean hasNormalAccount() {
        SharedPreferences preferences = getActivity().getSharedPreferences("CurrentUser",
                Context.MODE_PRIVATE);
        boolean hasNormalAccount = preferences.getBoolean("HasNormalAccount", false);

        return hasNormalAccount;
    }

    /**
     * Ignores the result parameters and shows a confirmation with one neutral button that only
     * dismisses it.
     */
    TaskCallback passwordChangedCallback = new TaskCallback() {
        @Override
        public void onResult(Object... params) {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setTitleResId(R.string.confirmation);
            dialog.setMessageResId(R.string.message_password_changed);
            dialog.setNeutralButton(R.string.done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show(getFragmentManager(), "passwordRecoveryDialog");
        }
    };
}
