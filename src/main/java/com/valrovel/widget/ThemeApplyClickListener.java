/*
 * Returns the chosen widget theme as an OK result to whoever opened the theme dialog, then closes
 * it. Nothing happens until a radio button is checked.
 */
package com.valrovel.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendeno.R;
import com.valrovel.enumerator.WidgetListTheme;

class ThemeApplyClickListener implements View.OnClickListener {

    final WidgetChooseThemeDialogActivity activity;

    ThemeApplyClickListener (WidgetChooseThemeDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RadioGroup rg = (RadioGroup) activity.findViewById(R.id.radioTheme);
        // getCheckedRadioButtonId returns -1 when nothing is checked, so an empty choice is
        // ignored.
        if (rg.getCheckedRadioButtonId() > 0) {
            RadioButton rb = (RadioButton) activity.findViewById(rg.getCheckedRadioButtonId());
            Intent result = new Intent();
            result.putExtra("requestCode", (int) 10001);
            // Any checked button other than the white one maps to the translucent theme.
            if (rb.getId() == R.id.radioButtonWhite)
                result.putExtra("theme", WidgetListTheme.WHITE.getValue());
            else
                result.putExtra("theme", WidgetListTheme.TRANSLUCENT.getValue());

            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
