/*
 * Lets the user choose a place and a radius for one stored task on a map, then saves them into the
 * task and adds a geofence for it. onCreate takes the task id from saved state or the launching
 * intent, loads the task and seeds the shared latitude, longitude, radius and name fields from it.
 * onResume binds the map once, and onStart and onStop connect and disconnect the location client.
 * Map clicks, the my-location button and a first connection move the selection and start a
 * GeocodeTask, while drag callbacks from the map fragment's touch wrapper resize the radius. Back,
 * Up and OK all reach saveTask through onBackPressed.
 */
package com.fendeno;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valrovel.apimodel.PlaceAutocompleteModel;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.enumerator.LocationNotificationType;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.model.SharedTask;
import com.valrovel.view.CustomSupportMapFragment;
import com.valrovel.view.TaskRowDragCallback;
import com.valrovel.account.TaskCallback;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.GeofenceHelper;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.SyncHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;

import java.text.DecimalFormat;
import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;

public class LocationDialogActivity extends RoboFragmentActivity implements TaskRowDragCallback,
				GooglePlayServicesClient.ConnectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener,
				GoogleMap.OnInfoWindowClickListener,
				GoogleMap.OnMapClickListener,
				GoogleMap.OnMapLoadedCallback,
				GoogleMap.OnMyLocationButtonClickListener,
				GoogleMap.OnMyLocationChangeListener {

	private GoogleMap map;
	private LocationClient locationClient;
	private SharedTask task;
	private IntentFilter broadcastFilter;
	/**
	 * Latest fix from the location client or from the map's my-location updates; it stays null
	 * until one arrives.
	 */
	Location lastLocation;
	ArrayAdapter<PlaceAutocompleteModel> addressAdapter;
	private int taskId;
	/**
	 * Pixel format of the bitmap that the radius label is drawn into while dragging.
	 */
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/**
	 * Map objects stored so drag handlers can change or remove them; drawRadiusOverlay replaces
	 * the circle and handle after each map.clear(), and the line and label exist only during a
	 * drag.
	 */
	private Circle radiusCircle;
	private Marker handleMarker;
	private Marker radiusLabelMarker;
	private Polyline radiusLine;
	MultiAutoCompleteTextView locationInput;
	String locationName;
	/**
	 * Saved by saveTask as its key; the spinner is shown with the task's stored type when there is
	 * one.
	 */
	LocationNotificationType notificationType = LocationNotificationType.ARRIVING;
	private Spinner typeSpinner;
	/**
	 * Current selection in degrees; map handlers, drag handlers, drawing and saveTask all read and
	 * write these shared fields.
	 */
	double latitude;
	double longitude;
	/**
	 * Radius in meters; the default equals the lower clamp bound that the drag handlers use.
	 */
	double radius = 100;
	private LocationManager locationManager;

	/**
	 * Listener objects get this activity at field initialization and are attached to views in the
	 * setup methods.
	 */
	private View.OnKeyListener keyListener = new SearchOnEnterKeyListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new AutocompleteItemClickListener(this);	
	private View.OnClickListener myLocationClickListener = new LocateButtonClickListener(this);

	/**
	 * Filled by RoboGuice field injection; onCreate first uses mTaskRepository after
	 * super.onCreate has returned.
	 */
	@Inject
	private GeofenceHelper mLocationHelper;
	@Inject
	private GeofenceRequester mGeofenceRequester;
	@Inject
	private SyncHelper mSynchronizeHelper;
	@Inject
	private SharedTaskStore mTaskRepository;
	@Inject
	private ProgressController mWidgetHelper;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh launch has no saved state, so the id comes from the intent extras; both bundles
		// use the key "taskId", which onSaveInstanceState writes.
		if (savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();

		if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		

		setContentView(R.layout.activity_dialog_location);
		// The map fragment is added here: the platform inflater would take a <fragment> tag for its own.
		if (getSupportFragmentManager().findFragmentById(R.id.map) == null)
			getSupportFragmentManager().beginTransaction().add(R.id.map, new CustomSupportMapFragment()).commit();
		
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		
		// Cancelling this dialog runs LocationStillDisabledCallback.
		if(!isLocationProviderEnabled())
			showLocationSettingsDialog(new LocationStillDisabledCallback(this));
		
		locationInput = (MultiAutoCompleteTextView)findViewById(R.id.autocomplete_location);
		typeSpinner = (Spinner)findViewById(R.id.spinner_location_type);

		// The activity serves as both connection and failure listener; the client is connected in
		// onStart.
		locationClient = new LocationClient(this, this, this);

		// Collects the connection-error and geofence add/remove actions, all under one
		// location-services category.
		broadcastFilter = new IntentFilter();
		broadcastFilter.addAction("com.valrovel.ACTION_CONNECTION_ERROR");
		broadcastFilter.addAction("com.valrovel.ACTION_GEOFENCES_ADDED");
		broadcastFilter.addAction("com.valrovel.ACTION_GEOFENCES_ADD_ERROR");
		broadcastFilter.addAction("com.valrovel.ACTION_GEOFENCES_REMOVED");
		broadcastFilter.addAction("com.valrovel.ACTION_GEOFENCES_REMOVE_ERROR");
		broadcastFilter.addCategory("com.valrovel.CATEGORY_LOCATION_SERVICES");
		
		// Bundle.getInt gives 0 when the key is absent.
		taskId = savedInstanceState.getInt("taskId");
	
		task = mTaskRepository.findById(taskId);
		
		// A task with a stored location fills the form and the selection; otherwise latitude and
		// longitude stay 0 and radius 100 until onConnected has a fix.
		if(task.getIsLocationSet()) {
			locationInput.setText(task.getLocationName());
			locationName = task.getLocationName();
			latitude = task.getLocationLatitude();
			longitude = task.getLocationLongitude();
			radius = task.getLocationRadius();
		}		

		try {
			// Lets the map factories used below work; when Play services is missing the failure is
			// only printed.
			MapsInitializer.initialize(getApplicationContext());
		}catch(GooglePlayServicesNotAvailableException ex) {
			ex.printStackTrace();
		}

		// These calls come after the task is loaded, because setupTypeSpinner reads its stored
		// notification type.
		setupAddressInput();
		setupMyLocationButton();
		setupTypeSpinner();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.location);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("taskId", taskId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but setupMap binds only while map is still null, so a failed bind
		// is retried on the next resume.
		setupMap();
	}

	@Override
	protected void onStart() {
		super.onStart();
		locationClient.connect();
	}

	@Override
	protected void onStop() {
		locationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// With the network provider off, nothing is saved and cancelling the dialog runs
		// FinishActivityCallback; otherwise the task is saved and RESULT_OK is returned with the
		// launching intent.
		if(!isLocationProviderEnabled()) {
			showLocationSettingsDialog(new FinishActivityCallback(this));
		} else {
			saveTask();
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
		}	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up and OK share one path so both save the same way.
		switch(item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.menu_ok:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_dialog_location, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The view moves to the device position only when a fix exists and the task had no stored
		// location, so a saved place is never replaced at startup.
		updateLastLocation();
		if(lastLocation != null && !task.getIsLocationSet()) {
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();		

			LatLng latLng = new LatLng(latitude, longitude);
			// Zoom 5 is a wide view; onMapLoaded later fits the camera to the radius.
			CameraPosition camPos = new CameraPosition.Builder().target(latLng).zoom(5).build();
			if(map != null)
				map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
	
			GeocodeTask task = new GeocodeTask(this, this);
			// updateText is false here, while map clicks and the my-location button pass true.
			task.setUpdateText(false);
			task.execute();
		} else {
			Toast.makeText(this, R.string.message_location_waiting, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDisconnected() {
		//Do nothing.
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Resolvable failures start Play services resolution with request code 9000, the same code
		// the error dialogs below use; other failures show an error dialog.
		if(connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch(IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			showPlayServicesError(connectionResult.getErrorCode());
		}
	}


	@Override
	public boolean onMyLocationButtonClick() {
		// The settings prompt passes no cancel callback, and the method carries on with whatever
		// fix the client has.
		if(!isLocationProviderEnabled()) {
			showLocationSettingsDialog(null);
		}

		updateLastLocation();
		if(lastLocation != null) {
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
			GeocodeTask task = new GeocodeTask(this, this);
			task.setUpdateText(true);
			task.execute();
			// The old text is cleared while the new place is looked up.
			locationInput.setText("");
		} else {
			Toast.makeText(this, R.string.message_location_waiting, Toast.LENGTH_SHORT).show();
		}

		// Returning false lets the map also run its default my-location action.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		latitude = latLng.latitude;
		longitude = latLng.longitude;

		// Without a network no address can be looked up, so the name and text are cleared and the
		// overlay is redrawn at the clicked point with a camera animation.
		if(!AppEnvironment.isNetworkAvailable()) {
			locationName = "";
			locationInput.setText("");
			drawRadiusOverlay(true);
			
			String message = getResources().getString(R.string.message_internet_connection_required_get_address);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			GeocodeTask task = new GeocodeTask(this, this);
			task.setUpdateText(true);
			task.execute();

			// Suggestions for the old text no longer apply to the clicked point.
			addressAdapter.clear();
		}
	}

	@Override
	public void onMapLoaded() {
		if(map != null) {
			// Fits the circle on screen: the bounds hold the center and the points one radius east
			// (90°) and west (270°), with 180 px padding; at the equator with radius 100 those
			// points are about 0.0009° of longitude away.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng center = new LatLng(latitude, longitude);
			LatLng route = destinationPoint(center, radius, 90);
			LatLng antiroute = destinationPoint(center, radius, 270);

			builder.include(center);
			builder.include(route);
			builder.include(antiroute);

			map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180));
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker title is locationName, set in drawRadiusOverlay; the cursor is placed after
		// it.
		locationInput.setText(marker.getTitle());
		locationInput.setSelection(marker.getTitle().length());
	}

	@Override
	public void onMyLocationChange(Location location) {
		// A fix is stored when none exists yet or when both its latitude and longitude differ from
		// the last one.
		if(lastLocation == null || lastLocation != null && lastLocation.getLatitude() != location.getLatitude() && lastLocation.getLongitude() != location.getLongitude()) {
			lastLocation = location;

			// It redraws at the current selection without animation, and only while the task has
			// no stored location.
			if(map != null && !task.getIsLocationSet()) {
				drawRadiusOverlay(false);
			}
		}
	}

	@Override
	public boolean onRowDragStart(int x, int y) {
		// Returns true only when the touch begins within 50 px of the handle on both axes; e.g.
		// handle at (400,300) and touch at (430,340) gives dx 30 and dy 40, so true, while a touch
		// at (460,300) gives dx 60, so false. It is also false when the handle has not been drawn
		// or the provider is off.
		boolean result = false;

		if(!isLocationProviderEnabled())
			showLocationSettingsDialog(null);
		else if(handleMarker != null) {
			// The handle sits one radius east of the center, so it shares the selection's
			// latitude.
			LatLng handleMakerPosition = new LatLng(latitude, handleMarker.getPosition().longitude);
			Point handleScreenPosition = map.getProjection().toScreenLocation(handleMakerPosition);

			int threshold = 50;
			boolean x2 = Math.abs(handleScreenPosition.x - x) > threshold;
			boolean y2 = Math.abs(handleScreenPosition.y - y) > threshold;
			if(!(x2 || y2)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void onRowDragMove(int x, int y) {
		// The finger's screen point becomes a map position, and the radius is its great-circle
		// distance from the center.
		LatLng latLng = map.getProjection().fromScreenLocation(new Point(x, y));

		LatLng center = new LatLng(latitude, longitude);
		radius = distanceMeters(center, latLng);

		// Radius is kept between 100 m and 5 km
		if(100.0 > radius)
			radius = 100.0;
		else if(radius > 5000.0)
			radius = 5000.0;

		// The circle and handle are moved in place, while the line and label are removed and added
		// again so each exists only once.
		radiusCircle.setRadius(radius);

		LatLng route = destinationPoint(center, radius, 90);
		handleMarker.setPosition(route);

		if(radiusLine != null)
			radiusLine.remove();

		PolylineOptions lineOptions = new PolylineOptions()
			.add(center)
			.add(route)
			.color(Color.parseColor("#00aeef"))
			.width(2);

		radiusLine = map.addPolyline(lineOptions);

		// Meters are truncated to an int; under 1000 they show as e.g. "100m", otherwise as km
		// with one decimal, so 2549 gives 2.549 and then "2.5km".
		int m = (int)radius;
		String text;
		
		if(m < 1000)
			text = String.valueOf(m) + "m";
		else
			text = new DecimalFormat("##.0").format(m/1000d) + "km";

		// Text is drawn on a 200 by 70 bitmap at x 65 on baseline 30; the marker is anchored at
		// its center, half a radius east, over the middle of the radius line.
		Bitmap textBitmap = Bitmap.createBitmap(200, 70, bitmapConfig);

		Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(30);

		Canvas canvas = new Canvas(textBitmap);
		canvas.drawText(text, 65, 30, paint);

		MarkerOptions textOptions = new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.icon(BitmapDescriptorFactory.fromBitmap(textBitmap))
			.position(destinationPoint(center, radius / 2, 90));

		if(radiusLabelMarker != null)
			radiusLabelMarker.remove();

		radiusLabelMarker = map.addMarker(textOptions);
	}

	@Override
	public void onRowDragEnd(int x, int y) {
		// Repeats the move handler's distance and 100 m to 5 km clamp so the final radius matches
		// the last shown value.
		LatLng latLng = map.getProjection().fromScreenLocation(new Point(x, y));
		LatLng center = new LatLng(latitude, longitude);
		radius = distanceMeters(center, latLng);

		if(100.0 > radius)
			radius = 100.0;
		else if(radius > 5000.0)
			radius = 5000.0;

		LatLng route = destinationPoint(center, radius, 90);
		LatLng antiroute = destinationPoint(center, radius, 270);

		handleMarker.setPosition(route);

		// The line and label are only drag feedback and are removed when the drag ends.
		if(radiusLabelMarker != null)
			radiusLabelMarker.remove();

		if(radiusLine != null)
			radiusLine.remove();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(center);
		builder.include(route);
		builder.include(antiroute);

		// Refits the camera to the new radius with the same east/west bounds as onMapLoaded,
		// animated over 250 ms.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180), 250, null);
	}

	/**
	 * Expects map to be bound.
	 */
	final void drawRadiusOverlay(boolean animate) {
		// clear() removes every map object, so the circle and handle fields are reassigned below
		// and earlier references are not reused.
		map.clear();

		LatLng center = new LatLng(latitude, longitude);
		MarkerOptions markerOptions = new MarkerOptions()
			.position(center)
			.title(locationName)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
		// The center marker's info window opens at once; clicking it copies the title into the
		// input.
		map.addMarker(markerOptions).showInfoWindow();

		CircleOptions circleOptions = new CircleOptions()
			.center(center)
			.radius(radius)
			.strokeColor(Color.parseColor("#00aeef"))
			.strokeWidth(2);
		radiusCircle = map.addCircle(circleOptions);
		
		LatLng route = destinationPoint(center, radius, 90);
		MarkerOptions handleOptions = new MarkerOptions()
			.position(route)
			.anchor(0.5f, 0.5f)
			.draggable(true)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_handle));
		// The handle starts one radius due east of the center, which is where onRowDragStart looks
		// for it.
		handleMarker = map.addMarker(handleOptions);

		// Only callers that changed the selection ask for the 500 ms camera fit.
		if(animate) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng antiroute = destinationPoint(center, radius, 270);

			builder.include(center);			
			builder.include(route);
			builder.include(antiroute);

			map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180), 500, null);
		}
	}

	private void saveTask() {		
		// Nothing is saved when the provider is off or the input has 2 characters or fewer.
		if(isLocationProviderEnabled()) {
			String addressQuery = locationInput.getText().toString();
	
			if(addressQuery.length() > 2) {
				TextSearchTask textSearchTask = new TextSearchTask(this, getApplicationContext());
				textSearchTask.setQuery(addressQuery);
				textSearchTask.execute();
				
				if(locationName != null) {
					// The task is loaded again so the location fields are written onto the stored
					// copy.
					task = mTaskRepository.findById(taskId);
					long now = DateUtils.currentSecondUtc();
					
					task.setIsLocationSet(true);
					task.setLocationName(locationName);
					task.setLocationNotificationType(notificationType.getKey());
					task.setLocationLatitude(latitude);
					task.setLocationLongitude(longitude);
					task.setLocationRadius(radius);
					// The modification time is in UTC seconds, and clearing the sync flag marks
					// the task as changed.
					task.setPersonalValuesModificationDate(now);
					task.setIsSynchronize(false);
	
					mTaskRepository.update6(task);
	
					// The geofence uses the values just saved, with the task id string as its
					// identifier.
					Geofence geofence = mLocationHelper.createGeofence(
							LocationNotificationType.fromKey(task.getLocationNotificationType()), task.getTaskId().toString(),
							task.getLocationLatitude(), task.getLocationLongitude(), task.getLocationRadius());
					
					// The requester's in-progress flag is cleared before the new geofence is
					// added.
					mGeofenceRequester.setInProgress(false);
					mGeofenceRequester.addGeofence(geofence);
					mWidgetHelper.hideProgress();					
					// Periodic sync is turned on so the changed task can later be sent.
					mSynchronizeHelper.enablePeriodicSync(getApplicationContext());
				}
			}
		}
	}

	private void setupAddressInput() {
		// The adapter begins with an empty list.
		addressAdapter = new ArrayAdapter<PlaceAutocompleteModel>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<PlaceAutocompleteModel>());
		// A threshold of 1 allows suggestions after the first typed character; WordTokenizer sets
		// the token bounds for the multi-autocomplete input.
		locationInput.setThreshold(1);
		locationInput.setAdapter(addressAdapter);
		locationInput.addTextChangedListener(new AutocompleteTextWatcher(this));
		locationInput.setOnKeyListener(keyListener);
		locationInput.setOnItemClickListener(itemClickListener);
		locationInput.setTokenizer(new WordTokenizer());
	}

	private void setupMyLocationButton() {
		ImageButton imageButton = (ImageButton)findViewById(R.id.btn_my_location);
		imageButton.setOnClickListener(myLocationClickListener);
	}

	private void setupTypeSpinner() {
		ArrayAdapter<LocationNotificationType> adapter = new ArrayAdapter<LocationNotificationType>(this,
				android.R.layout.simple_spinner_item, LocationNotificationType.values());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);

		// Spinner positions follow the enum's declaration order because the adapter is built from
		// values(), so the ordinal is the matching position; a stored empty key keeps the first
		// entry.
		if(task.getIsLocationSet() && !"".equals(task.getLocationNotificationType())) {
			LocationNotificationType notificationType = LocationNotificationType.fromKey(task.getLocationNotificationType());
			typeSpinner.setSelection(notificationType.ordinal());
		}
		
		// The listener is attached after the first selection has been set.
		typeSpinner.setOnItemSelectedListener(new NotificationTypeSelectedListener(this, adapter));
	}

	private void setupMap() {
		// Binds once; the swipe listener routes the fragment's touch wrapper drags to the
		// TaskRowDragCallback methods.
		if(map == null) {
			CustomSupportMapFragment mapFragment = (CustomSupportMapFragment)getSupportFragmentManager()
					.findFragmentById(R.id.map);
			map = mapFragment.getMap();
			mapFragment.touchWrapper.setSwipeListener(this);
			
			// If the map cannot be created, its view is hidden and map stays null, so the map
			// handlers are not registered.
			if(map == null) {
				mapFragment.getView().setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.message_create_map_error), Toast.LENGTH_LONG).show();
			} else {
				map.setOnMyLocationButtonClickListener(this);
				map.setOnMyLocationChangeListener(this);
				map.setOnMapClickListener(this);
				map.setOnMapLoadedCallback(this);			
				map.setOnInfoWindowClickListener(this);
				
				// A stored location is drawn at once without animation; otherwise drawing waits
				// for a fix or a click.
				if(task.getIsLocationSet())
					drawRadiusOverlay(false);
			}
		}			
	}
	
	public boolean isLocationProviderEnabled() {
		// Only the network provider is checked, not GPS.
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	final void updateLastLocation() {
		// Without Play services lastLocation keeps its old value; getLastLocation may itself give
		// null.
		if(checkPlayServices())
			lastLocation = locationClient.getLastLocation();
	}

	private boolean checkPlayServices() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);	

		// Both failure branches return false: a recoverable status shows the error dialog, any
		// other logs and finishes the activity.
		if(status != ConnectionResult.SUCCESS) {
			boolean isUserRecoverableError = GooglePlayServicesUtil.isUserRecoverableError(status);

			if(isUserRecoverableError) {
				GooglePlayServicesUtil.getErrorDialog(status, this, 9000).show();
			} else {
				Log.i("valrovel", getResources().getString(R.string.log_message_google_play_device_is_not_supported));
				finish();
			}
			
			return false;
		}
		
		return true;
	}

	/**
	 * Callers pass null when cancelling needs no further action.
	 */
	private void showLocationSettingsDialog(TaskCallback cancelCallback) {
		CustomDialogFragment dialog = new CustomDialogFragment();
		dialog.setTitleResId(R.string.message_location_settings);
		dialog.setMessageResId(R.string.message_location_not_enabled);
		dialog.setPositiveButton(R.string.menu_settings, new OpenLocationSettingsListener(this));
		dialog.setNegativeButton(R.string.cancel, new OptionalCallbackClickListener(this, cancelCallback));
		dialog.show(getSupportFragmentManager(), "locationNotEnabledDialog");
	}

	private void showPlayServicesError(int errorCode) {
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);

		// getErrorDialog may return null; a dialog is wrapped in a fragment so the fragment
		// manager shows it.
		if(dialog != null) {
			DialogHolderFragment holderFragment = new DialogHolderFragment();
			holderFragment.setDialog(dialog);
			holderFragment.show(getSupportFragmentManager(), "valrovel");
		}
	}

	// Haversine distance in meters, Earth radius 6371 km
	public double distanceMeters(LatLng startLatLng, LatLng finishLatLng) {
		// fi and lambda are the latitude and longitude differences in radians; a is the haversine
		// term and c the angular distance. E.g. points 0.001° of latitude apart give c about
		// 1.745e-5 and about 111.2 m.
		double fi = Math.toRadians(finishLatLng.latitude - startLatLng.latitude);
		double lambda = Math.toRadians(finishLatLng.longitude - startLatLng.longitude);
		double lat1 = Math.toRadians(startLatLng.latitude);
		double lat2 = Math.toRadians(finishLatLng.latitude);

		double a = sin(fi / 2) * sin(fi / 2)
				+ sin(lambda / 2) * sin(lambda / 2) * cos(lat1) * cos(lat2);

		double c = 2 * atan2(sqrt(a), sqrt(1 - a));
		double d = 6371.0 * c;

		return d * 1000;
	}

	// Point at distance d (meters) from the start along bearing brng (degrees)
	public LatLng destinationPoint(LatLng startLatLng, double d, double brng) {
		brng = Math.toRadians(brng);
		// Meters become km so that d / 6371 is the angular distance in radians.
		d /= 1000;

		double lat1 = Math.toRadians(startLatLng.latitude);
		double lon1 = Math.toRadians(startLatLng.longitude);
		
		// E.g. from (0,0) with 100 m at bearing 90, cos(brng) is 0, so lat2 stays 0, while atan2
		// gives about 1.57e-5 rad, so lon2 is about 0.0009°.
		double lat2 = Math.asin(sin(lat1) * cos(d / 6371.0)
				+ cos(lat1) * sin(d / 6371.0) * cos(brng));

		double a = sin(brng) * sin(d / 6371.0) * cos(lat1);
		double b = cos(d / 6371.0) - sin(lat1) * sin(lat2);
		double lon2 = lon1 + atan2(a, b);

		return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
	}
}
