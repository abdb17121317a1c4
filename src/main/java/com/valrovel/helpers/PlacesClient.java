package com.valrovel.helpers;

import android.content.Context;

import com.fendeno.R;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads one answer of the place search and geocoding service (the string resource places_url plus
 * the path and query) into the given model.
 */
public class PlacesClient {

	public static <T> T get(Context context, String pathAndQuery, Class<T> type) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.places_url) + pathAndQuery).openConnection();
		try {
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			return new Gson().fromJson(reader, type);
		} finally {
			connection.disconnect();
		}
	}
}
