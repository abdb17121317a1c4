package com.fendeno;

import android.view.View;

/**
 * Switches the picker between its two AM/PM states.
 */
class AmPmToggleListener implements View.OnClickListener
{
    final DateTimePickerDialog owner;
    
    AmPmToggleListener(final DateTimePickerDialog timepickerdialog)
    {
        owner = timepickerdialog;
    }
    
    @Override
    public void onClick(View view)
    {
        // This flips 0 to 1 and 1 to 0. Any other value is passed through unchanged, for example 2
        // stays 2.
        int i = 1;
        owner.tryVibrate();
        int j = owner.timePicker.getIsCurrentlyAmOrPm();
        if(j != 0)
        {
            if(j == i)
                i = 0;
            else
                i = j;
        }
        // The dialog (its calendar and label) and the picker are given the same value so they stay
        // in step, as the picker's own AM/PM touch does.
        owner.onValueSelected(DateTimePickerDialog.AMPM_INDEX, i, false);
        owner.timePicker.setAmOrPm(i);
    }
}
