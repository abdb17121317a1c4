/*
 * Declares showing, hiding, resetting and setting a progress indicator's value.
 */
package com.valrovel.helpers;

public interface ProgressController {
    void showProgress();

    void hideProgress();

    void resetProgress();

    void setProgress(int value);
}
