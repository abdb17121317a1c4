package com.valrovel.infrastructure;

/**
 * Builds the description of an error that is sent to analytics.
 */
public class ThreadExceptionParser {

    /**
     * The current thread's name, then the exception's class, message and the place it was thrown.
     */
    public static String describeCurrentThread(Throwable e) {
        StringBuilder description = new StringBuilder(Thread.currentThread().getName());
        description.append(": ").append(e.getClass().getName());
        if (e.getMessage() != null) {
            description.append(": ").append(e.getMessage());
        }
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length > 0) {
            description.append(" at ").append(trace[0]);
        }
        return description.toString();
    }
}
