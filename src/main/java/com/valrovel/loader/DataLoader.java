package com.valrovel.loader;

import android.content.Context;

import roboguice.content.RoboAsyncTaskLoader;

/**
 * Subclasses supply loadData; anything it throws is caught into the LoaderResult instead of
 * propagating.
 */
public abstract class DataLoader<D> extends RoboAsyncTaskLoader<LoaderResult<D>> {

    /**
     * Kept result for later delivery; q passes it to onResult once more and then clears it.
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
    public LoaderResult<D> d() {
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
        // While h() is true the result is neither kept nor passed to super.b; only onResult sees
        // it.
        if (h())
            if (result != null)
                onResult(result);
            else
                ;
        else {
            this.result = result;
            if (f())
                super.b(result);
            if (result != null)
                onResult(result);
        }
    }

    @Override
    public void a(final LoaderResult<D> result) {
        publishResult(result);
    }

    @Override
    public void b(final LoaderResult<D> result) {
        setResult(result);
    }

    /**
     * Passes the result to super.a, then to onResult, even when it is null.
     */
    public void publishResult(final LoaderResult<D> result) {
        super.a(result);
        onResult(result);
    }

    /** Delivers a kept result and starts loading when needed. */
    @Override
    protected void j() {
        if (this.result != null)
            setResult(result);
        // Loading starts when r() is true or when no result is kept.
        if (r() || this.result == null)
            k();
    }

    @Override
    protected void m() {
        b();
    }

    @Override
    protected void q() {

        super.q();
        m();

        if (result != null) {

            onResult(result);
            result = null;

        }

    }

}
