/*
 * Hosts a WebView that opens the URL from the launching intent and watches page loads for the
 * sign-in return address. When a page matching either return URL finishes, that URL is sent back
 * to the caller as verificationCookieUrl with RESULT_OK and the screen closes. A spinner dialog
 * follows load progress. The same WebView object is kept across configuration changes by detaching
 * and reattaching it.
 */
package com.fendeno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valrovel.helpers.AppEnvironment;
import com.google.analytics.tracking.android.EasyTracker;

public class GoogleLoginActivity extends Activity
{  
	private WebView webView;
	private FrameLayout container;
	ProgressDialog progressDialog = null;


	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		container = (FrameLayout) findViewById(android.R.id.content);

		// Only the first call builds the WebView. Calls from onConfigurationChanged skip this
		// block and just reattach the existing view, which keeps the loaded page.
		if (webView == null) {
			webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(webViewClient);

			if(progressDialog != null){
				try{
					progressDialog.dismiss();
					progressDialog = null;
				}catch(Exception ex){}
			}

			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.message_connecting_google));

			final Intent intent = getIntent();
			// Cookies are cleared before loading so the sign-in page starts without a previous
			// session. With no data URI, nothing is loaded.
			if (intent.getData() != null) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				webView.loadUrl(intent.getDataString());
			}
		}

		container.addView(webView);

	}

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (progressDialog != null) {
				// The dialog is hidden at 100 percent and shown for any lower value, so each new
				// page load brings it back.
				if (newProgress == 100) {
					progressDialog.dismiss();
				} else {
					if (!progressDialog.isShowing()) {
						progressDialog.show();

					}
				}
			}
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {

			// The URL must match one of the two return URLs exactly; any other form of the address
			// does not end the flow.
			if(AppEnvironment.ONLINE_VERIFICATION_RETURN_URL_BASE.equals(url) ||
					AppEnvironment.ONLINE_VERIFICATION_RETURN_URL.equals(url)){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("verificationCookieUrl", url);   
				setResult(Activity.RESULT_OK, resultIntent);  
				finish();
			}
		}

	};

	@Override
	public void onConfigurationChanged(Configuration config) {
		if (webView != null) {
			// The view is removed before setupWebView adds it again, because a view can have only
			// one parent.
			container.removeView(webView);
		}
		super.onConfigurationChanged(config);
		setupWebView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}
}
