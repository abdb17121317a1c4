/*
 * Runs a place text search through PlacesClient in the background and, when a place comes back,
 * writes its coordinates and name into the LocationDialogActivity and redraws the radius overlay.
 * setQuery must come before execute, because call builds the request from the query.
 */
package com.fendeno;

import android.content.Context;
import android.net.Uri;

import com.valrovel.apimodel.PlaceTextSearchModel;
import com.valrovel.apimodel.PlaceTextSearchResult;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.PlacesClient;

/**
 * Searches places by the typed text and moves the picked place to the first one found.
 */
public class TextSearchTask extends ActivityAsyncTask<PlaceTextSearchResult> {

	private final LocationDialogActivity locationActivity;
	private String query;

	public TextSearchTask(LocationDialogActivity locationActivity, Context context) {
		super(locationActivity);
		this.locationActivity = locationActivity;
		this.context = context;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public PlaceTextSearchResult call() throws Exception {
		// Uri.encode escapes spaces and reserved characters, so "main st" is sent as main%20st.
		return PlacesClient.get(context, "/maps/api/place/textsearch/json?query=" + Uri.encode(query), PlaceTextSearchResult.class);
	}

	@Override
	protected void onSuccess(PlaceTextSearchResult result) {
		// A null or empty result list leaves the activity's place unchanged.
		if (result.results != null && !result.results.isEmpty()) {
			PlaceTextSearchModel place = result.results.get(0);
			locationActivity.latitude = place.getLat();
			locationActivity.longitude = place.getLng();
			locationActivity.locationName = place.name;
			locationActivity.drawRadiusOverlay(true);
		}
	}
}
