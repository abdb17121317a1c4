/*
 * Declares start, stop, pause and resume controls, with queries for the active and paused states.
 */
package com.valrovel.helpers;

public interface TimerController {
    void pauseTimer();

    void resumeTimer();

    boolean isPaused();

    void startTimer();

    void stopTimer();

    boolean isActive();
}
