package com.valrovel.infrastructure;

/**
 * A message from the server, shown to the user as it stands.
 */
public class LoadException extends RuntimeException {

    public LoadException(String message) {
        super(message);
    }
}
