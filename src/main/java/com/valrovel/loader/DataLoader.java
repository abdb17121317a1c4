package com.valrovel.loader;

import android.content.Context;

import roboguice.content.RoboAsyncTaskLoader;

/**
 * Subclasses supply loadData; anything it throws is caught into the LoaderResult instead of
 * propagating.
 */
public abstract class DataLoader<D> extends RoboAsyncTaskLoader<LoaderResult<D>> {

    /**
     * Kept result for later delivery; onReset passes it to onResult once more and then clears it.
     */
    private LoaderResult<D> result;

    public DataLoader(final Context context) {
        super(context);
    }

    /** Called with each result this loader hands on or drops; does nothing by default. */
    protected void onResult(final LoaderResult<D> result) {
    }

    public abstract D loadData();

    @Override
    public LoaderResult<D> loadInBackground() {
        return buildResult();
    }

    /** Wraps the loaded data, or the exception thrown while loading it. */
    public LoaderResult<D> buildResult() {

        final LoaderResult<D> loaderResult = new LoaderResult<D>();

        try {
            loaderResult.setData(loadData());
        } catch (final Exception e) {
            loaderResult.setException(e);
        }

        return loaderResult;

    }

    /** Keeps the result and passes it on while the loader is started. */
    public void setResult(LoaderResult<D> result) {
        // While isReset() is true the result is neither kept nor passed to super.deliverResult; only onResult sees
        // it.
        if (isReset())
            if (result != null)
                onResult(result);
            else
                ;
        else {
            this.result = result;
            if (isStarted())
                super.deliverResult(result);
            if (result != null)
                onResult(result);
        }
    }

    @Override
    public void onCanceled(final LoaderResult<D> result) {
        publishResult(result);
    }

    @Override
    public void deliverResult(final LoaderResult<D> result) {
        setResult(result);
    }

    /**
     * Passes the result to super.onCanceled, then to onResult, even when it is null.
     */
    public void publishResult(final LoaderResult<D> result) {
        super.onCanceled(result);
        onResult(result);
    }

    /** Delivers a kept result and starts loading when needed. */
    @Override
    protected void onStartLoading() {
        if (this.result != null)
            setResult(result);
        // Loading starts when takeContentChanged() is true or when no result is kept.
        if (takeContentChanged() || this.result == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {

        super.onReset();
        onStopLoading();

        if (result != null) {

            onResult(result);
            result = null;

        }

    }

}
