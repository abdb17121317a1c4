/*
 * Builds and sends one HTTP request to the app's server. Callers set the path, add params and
 * headers, then call get or post. get puts the params in the query string and post sends them as a
 * UTF-8 form body. Both go through send, which adds the stored headers and, when asked, a bearer
 * token from AppEnvironment. send opens a fresh client for each call, closes it afterwards,
 * returns the body as a UTF-8 string, and turns any status of 400 or above into a LoadException.
 */
package com.valrovel.helpers;

import android.content.Context;

import com.fendeno.R;
import com.valrovel.enumerator.BackendErrorResponse;
import com.valrovel.infrastructure.LoadException;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends one form-encoded request to the app's server (the string resource server_url plus the
 * path) and returns the response body. An error answer becomes a LoadException carrying the
 * server's message.
 */
public class ApiClient {

	/**
	 * Used only to read the server_url resource and to turn the server's error body into a
	 * localised message.
	 */
	private Context mContext;
	private String mPath;
	/**
	 * Params and headers accumulate and are never cleared, so a second request from the same
	 * instance sends the earlier ones again.
	 */
	private List<NameValuePair> mParams = new ArrayList<NameValuePair>();
	private List<NameValuePair> mHeaders = new ArrayList<NameValuePair>();

	public ApiClient(Context context) {
		mContext = context;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void addParam(String name, String value) {
		// A null value is sent as an empty string, so the name still appears: addParam("q", null)
		// yields q= in the query or the form.
		mParams.add(new BasicNameValuePair(name, value == null ? "" : value));
	}

	public void addHeader(String name, String value) {
		mHeaders.add(new BasicNameValuePair(name, value));
	}

	@SneakyThrows
	public String get(boolean authorize) {
		URIBuilder uri = new URIBuilder(getUrl());
		uri.addParameters(mParams);
		return send(new HttpGet(uri.build()), authorize);
	}

	@SneakyThrows
	public String post(boolean authorize) {
		HttpPost request = new HttpPost(getUrl());
		request.setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
		return send(request, authorize);
	}

	private String getUrl() {
		// Plain concatenation with no separator added, so the path must begin with a slash unless
		// server_url already ends with one.
		return mContext.getString(R.string.server_url) + mPath;
	}

	/**
	 * The client for the app's server and its avatar links, all plain http, so only that scheme is
	 * registered.
	 */
	public static CloseableHttpClient createHttpClient() {
		return HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	@SneakyThrows
	private String send(HttpRequestBase request, boolean authorize) {
		for (NameValuePair header : mHeaders) {
			request.addHeader(header.getName(), header.getValue());
		}
		if (authorize) {
			// Added after the custom headers and with addHeader, so an Authorization header set by
			// the caller is not replaced and both are sent.
			request.addHeader("Authorization", "Bearer " + AppEnvironment.getAccessToken());
		}

		CloseableHttpClient client = createHttpClient();
		try {
			CloseableHttpResponse response = client.execute(request);
			// The body is read before the status check so that BackendErrorResponse can parse the
			// error text. A response with no entity counts as an empty body.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() >= 400) {
				throw new LoadException(BackendErrorResponse.parse(body).getMessage(mContext));
			}
			return body;
		} finally {
			// Closing in finally shuts the client's connection manager whether execute returned or
			// threw.
			client.close();
		}
	}
}
