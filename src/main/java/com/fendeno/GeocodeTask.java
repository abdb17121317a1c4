package com.fendeno;

import android.app.Activity;

import com.valrovel.apimodel.GeocodeDetailsResult;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.PlacesClient;

/**
 * Looks up the address of the place picked on the map and draws it there. With updateText set the
 * address also replaces the search input.
 */
public class GeocodeTask extends ActivityAsyncTask<GeocodeDetailsResult> {

	private final LocationDialogActivity locationActivity;
	private final double latitude;
	private final double longitude;
	private boolean updateText;

	public GeocodeTask(LocationDialogActivity locationActivity, Activity activity) {
		super(activity);
		this.locationActivity = locationActivity;
		this.latitude = locationActivity.latitude;
		this.longitude = locationActivity.longitude;
	}

	public void setUpdateText(boolean updateText) {
		this.updateText = updateText;
	}

	@Override
	public GeocodeDetailsResult call() throws Exception {
		return PlacesClient.get(context, "/maps/api/geocode/json?latlng=" + latitude + "," + longitude, GeocodeDetailsResult.class);
	}

	@Override
	protected void onSuccess(GeocodeDetailsResult result) {
		// With no address found the place keeps its previous name.
		if (result.results != null && !result.results.isEmpty()) {
			locationActivity.locationName = result.results.get(0).formatted_address;
			if (updateText) {
				locationActivity.locationInput.setText(locationActivity.locationName);
			}
		}
		locationActivity.drawRadiusOverlay(true);
	}
}
