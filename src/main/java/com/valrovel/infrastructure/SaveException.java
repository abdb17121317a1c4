package com.valrovel.infrastructure;

/**
 * A sign-in or import that was refused; the message is shown to the user.
 */
public class SaveException extends RuntimeException {

    public SaveException(String message) {
        super(message);
    }
}
