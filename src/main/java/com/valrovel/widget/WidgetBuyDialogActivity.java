/*
 * Serves as the app widget's configure step, so it sets RESULT_CANCELED before anything else.
 * Users flagged pro or widget-enabled go straight to the theme chooser; anyone else gets a
 * BillingClient whose setup runs through SetupFinishedListener2. A chosen theme is stored under
 * "widget_<id>", the same preferences file the add-task screen reads, and then the widget id goes
 * back with RESULT_OK. The listener fields hold this activity, so the listener classes can act on
 * it.
 */
package com.valrovel.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.valrovel.billing.BillingClient;
import com.valrovel.billing.BillingListener;
import com.valrovel.helpers.ProgressController;
import com.valrovel.model.User;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

/**
 * The widget's configure activity. Pro users and owners of the widget purchase choose a theme;
 * everyone else gets the buy screen and the widget is not placed.
 */
public class WidgetBuyDialogActivity extends RoboFragmentActivity {

	@Inject
	private UserStore mUserRepository;
	@Inject
	private ProgressController mWidgetHelper;

	/**
	 * Log tag for the billing flow.
	 */
	String billingTag = "com.valrovel.BILLING";
	/**
	 * Created only on the billing path; stays null for pro or widget-enabled users.
	 */
	BillingClient billingHelper;
	BillingListener billingListener = new InventoryQueryListener2(this);
	boolean setupInProgress;
	View.OnClickListener dismissClickListener = new BuyButtonClickListener(this);
	/**
	 * The same object as this, kept as a field beside the listeners.
	 */
	Activity activity = this;

	private int appWidgetId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Backing out leaves the widget unplaced.
		setResult(RESULT_CANCELED);
		// Missing extra gives INVALID_APPWIDGET_ID, and the theme is then saved under that id.
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		User user = mUserRepository.getUser();
		// Either flag is enough to skip billing.
		if (user.getIsPro() || user.getIsWidgetEnabled()) {
			startThemeChooser();
		} else {
			billingHelper = new BillingClient(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			billingHelper.enableDebugLogging(false);
			Log.d(billingTag, "Starting setup.");
			billingHelper.startSetup(new SetupFinishedListener2(this));
		}
	}

	void startThemeChooser() {
		startActivityForResult(new Intent(this, WidgetChooseThemeDialogActivity.class), 10001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser still finishes, and the earlier RESULT_CANCELED stands.
		if (requestCode == 10001) {
			if (resultCode == RESULT_OK) {
				// commit() writes at once, so the theme is stored before setProgress refreshes the
				// widget.
				getSharedPreferences("widget_" + appWidgetId, MODE_PRIVATE).edit()
						.putInt("theme", data.getIntExtra("theme", 0)).commit();

				Intent result = new Intent();
				result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, result);
				mWidgetHelper.setProgress(appWidgetId);
			}
			finish();
		}
	}
}
