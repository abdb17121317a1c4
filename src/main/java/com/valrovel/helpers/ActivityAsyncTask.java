package com.valrovel.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fendeno.R;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.infrastructure.SaveException;

import java.util.concurrent.Callable;

/**
 * Runs call() in the background and hands its result to onSuccess, or its exception to onError,
 * on the UI thread. Started with execute(); a message set with setMessage shows a progress dialog
 * while it runs.
 */
public abstract class ActivityAsyncTask<T> extends AsyncTask<Object, Void, T> implements Callable<T> {

	protected Context context;
	protected Activity activity;

	private int messageId;
	private ProgressDialog progressDialog;
	private Exception exception;

	public ActivityAsyncTask(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getContext() {
		return context;
	}

	public void setMessage(int messageId) {
		this.messageId = messageId;
	}

	@Override
	protected void onPreExecute() {
		if (messageId != 0) {
			progressDialog = ProgressDialog.show(activity, null, activity.getString(messageId), true);
		}
	}

	@Override
	protected T doInBackground(Object... params) {
		try {
			return call();
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (exception != null) {
			onError(exception);
		} else {
			onSuccess(result);
		}
	}

	protected void onSuccess(T result) {
	}

	/**
	 * Server and storage messages are shown as they are; anything else as the unexpected-error text.
	 */
	protected void onError(Exception exception) {
		String message = exception instanceof LoadException || exception instanceof SaveException
				? exception.getMessage() : context.getString(R.string.message_error_unexpected);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
