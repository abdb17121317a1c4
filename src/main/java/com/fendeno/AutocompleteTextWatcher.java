package com.fendeno;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;

import com.valrovel.apimodel.PlaceAutocompleteModel;
import com.valrovel.apimodel.PlaceAutocompleteResult;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.PlacesClient;

/**
 * Fills the place input's suggestions with the places predicted for the typed text.
 */
class AutocompleteTextWatcher implements TextWatcher {

	final LocationDialogActivity activity;

	AutocompleteTextWatcher(LocationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		final String input = s.toString();
		final LocationDialogActivity screen = activity;
		// Same minimum as saving a typed place: more than 2 characters.
		if (input.length() > 2 && AppEnvironment.isNetworkAvailable()) {
			new ActivityAsyncTask<PlaceAutocompleteResult>(activity) {
				@Override
				public PlaceAutocompleteResult call() throws Exception {
					return PlacesClient.get(context, "/maps/api/place/autocomplete/json?input=" + Uri.encode(input), PlaceAutocompleteResult.class);
				}

				@Override
				protected void onSuccess(PlaceAutocompleteResult result) {
					screen.addressAdapter.clear();
					if (result.predictions != null) {
						for (PlaceAutocompleteModel prediction : result.predictions) {
							screen.addressAdapter.add(prediction);
						}
					}
					// The field filtered the adapter before it was filled: filter again for the word typed.
					Editable text = screen.locationInput.getText();
					int end = screen.locationInput.getSelectionEnd();
					screen.addressAdapter.getFilter().filter(text.subSequence(new WordTokenizer().findTokenStart(text, end), end), screen.locationInput);
				}
			}.execute();
		}
	}
}
