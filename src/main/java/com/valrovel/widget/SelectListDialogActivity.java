/*
 * Hosts the dialog that lets a widget pick dates or a list, and stores the choice in preferences
 * kept per widget. onCreate takes the widget id from saved state or the launch intent, builds the
 * billing client and starts its setup only for some users, then shows the dialog fragment once.
 * When the fragment reports a choice, onContentMenuSelected writes it and passes this widget's id
 * to the progress controller.
 */
package com.valrovel.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.valrovel.billing.BillingClient;
import com.valrovel.billing.BillingListener;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.ProgressController;
import com.valrovel.model.User;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

public class SelectListDialogActivity extends RoboFragmentActivity implements
		DatesOrListSelectedListener {

	private int appWidgetId;
	private SharedPreferences preferences;
	
    @Inject
    private UserStore mUserRepository;

	@Inject
	ProgressController mWidgetHelper;

	BillingClient billingClient;
	static String billingLogTag = "com.valrovel.BILLING";
	BillingListener billingListener = new InventoryQueryListener(this);

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Same key that onCreate reads, so a recreated activity keeps its widget.
		bundle.putInt("appWidgetId", appWidgetId);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras;
		if (savedInstanceState == null) {
			extras = this.getIntent().getExtras();
		} else {
			extras = savedInstanceState;
		}
		if (extras != null) {
			// A missing key reads as 0.
			appWidgetId = extras.getInt("appWidgetId");
		}

		// BILLING
		final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingClient = new BillingClient(this, base64EncodedPublicKey);
		// debug logging stays off
		billingClient.enableDebugLogging(false);

		// start billing setup only for users without pro or widget access
		final User user = mUserRepository.getUser();
		if (!user.getIsPro() && !user.getIsWidgetEnabled()) {
			Log.d(billingLogTag, "Starting setup.");
			billingClient.startSetup(new SetupFinishedListener(this));
		}

		// show the dialog above the lock screen
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Needs appWidgetId to be set first, because each widget has its own preferences file.
		preferences = getSharedPreferences("widget_" + appWidgetId, MODE_PRIVATE);

		// After recreation the fragment manager restores the dialog, so a new one is shown only
		// when none with this tag exists.
		if (getSupportFragmentManager().findFragmentByTag(
				"selectListDialogFragment") == null) {
			final Bundle bundle = new Bundle(1);
			bundle.putInt("mWidgetId", appWidgetId);
			final SelectDatesOrListDialogFragment newFragment = new SelectDatesOrListDialogFragment();
			newFragment.setArguments(bundle);
			newFragment.show(getSupportFragmentManager(),
					"selectListDialogFragment");
		}
	}

	@Override
	public void onContentMenuSelected(int id, ContentMenuType contentMenuType) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("widgetListId", id);
		editor.putInt("selectedListId", id);
		editor.putInt("contentMenuType", contentMenuType.getValue());
		// commit writes synchronously, so the values are stored before setProgress runs.
		editor.commit();
		mWidgetHelper.setProgress(appWidgetId);
	}
}
