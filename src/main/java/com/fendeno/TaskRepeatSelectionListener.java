package com.fendeno;

import com.valrovel.enumerator.TaskRepeatType;

/**
 * Callback that receives the repeat type chosen in TaskRepeatDialog.
 */
public interface TaskRepeatSelectionListener {
    void onRepeatTypeSelected(TaskRepeatType repeatType);
}
