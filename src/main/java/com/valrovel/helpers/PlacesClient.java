package com.valrovel.helpers;

import android.content.Context;

import com.fendeno.R;
import com.google.gson.Gson;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Reads one answer of the place search and geocoding service (the string resource places_url plus
 * the path and query) into the given model.
 */
public class PlacesClient {

	public static <T> T get(Context context, String pathAndQuery, Class<T> type) throws Exception {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
			CloseableHttpResponse response = client.execute(new HttpGet(context.getString(R.string.places_url) + pathAndQuery));
			return new Gson().fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"), type);
		} finally {
			client.close();
		}
	}
}
