package com.valrovel.infrastructure;

/**
 * The server no longer accepts this version of the app.
 */
public class ImportException extends RuntimeException {

    public ImportException(String message) {
        super(message);
    }
}
