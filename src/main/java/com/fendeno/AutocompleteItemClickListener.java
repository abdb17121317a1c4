/*
 * Handles a tap on a place suggestion. It reads the tapped PlaceAutocompleteModel from the adapter
 * and asks the places service for its details by the prediction's reference. On success it stores
 * the coordinates and the suggestion's description on the location screen and redraws the radius
 * overlay there.
 */
package com.fendeno;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.valrovel.apimodel.PlaceAutocompleteModel;
import com.valrovel.apimodel.PlaceDetailsResult;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.PlacesClient;

/**
 * A picked suggestion becomes the place: its details give the coordinates, and the overlay is drawn
 * there.
 */
class AutocompleteItemClickListener implements AdapterView.OnItemClickListener {

	final LocationDialogActivity activity;

	AutocompleteItemClickListener(LocationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final LocationDialogActivity screen = activity;
		// The adapter holds PlaceAutocompleteModel items, filled by the autocomplete watcher, so
		// the cast matches what the list shows.
		final PlaceAutocompleteModel prediction = (PlaceAutocompleteModel) parent.getItemAtPosition(position);
		new ActivityAsyncTask<PlaceDetailsResult>(activity) {
			@Override
			public PlaceDetailsResult call() throws Exception {
				// The reference is URL-encoded so that characters such as & or = cannot break the
				// query string.
				return PlacesClient.get(context, "/maps/api/place/details/json?reference=" + Uri.encode(prediction.reference), PlaceDetailsResult.class);
			}

			@Override
			protected void onSuccess(PlaceDetailsResult result) {
				// A response without a result leaves the previous place, name and overlay
				// unchanged.
				if (result.result != null) {
					screen.latitude = result.result.getLat();
					screen.longitude = result.result.getLng();
					// The name comes from the tapped suggestion, not from the details response.
					screen.locationName = prediction.description;
					// Called only after latitude, longitude and name are all set, so the overlay
					// is drawn for the new place.
					screen.drawRadiusOverlay(true);
				}
			}
		}.execute();
	}
}
