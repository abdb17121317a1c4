/*
 * Outcome of a background load: the loaded data, or the exception thrown while loading;
 * DataLoader.buildResult sets one of the two.
 */
package com.valrovel.loader;

public class LoaderResult<D> {

    private D data;
    private Exception exception;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
