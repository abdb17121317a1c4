/*
 * Shows a list picker dialog over the lock screen for a widget and returns the pick to the caller
 * rather than storing it. The widget id comes from saved state or the launch intent and is passed
 * to the fragment as mWidgetId. onContentMenuSelected puts the list id and the content type value
 * into the result intent and finishes.
 */
package com.valrovel.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.valrovel.billing.BillingClient;
import com.valrovel.billing.BillingListener;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.ProgressController;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

public class SelectListToAddTaskDialogActivity extends RoboFragmentActivity implements
		ListSelectedListener {

	private int appWidgetId;
	@Inject
	ProgressController mWidgetHelper;
	
    @Inject
    private UserStore mUserRepository;

	BillingClient billingClient;
	static String billingLogTag = "com.valrovel.BILLING";
	BillingListener billingListener = new SelectListInventoryListener(this);

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Lets a recreated activity reuse this id instead of reading the intent's.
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
			appWidgetId = extras.getInt("appWidgetId");
		}

		// BILLING
		final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingClient = new BillingClient(this, base64EncodedPublicKey);
		// debug logging stays off
		billingClient.enableDebugLogging(false);

		// show the dialog above the lock screen
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// The fragment is shown only on first creation; after recreation the restored one is
		// already attached.
		if (getSupportFragmentManager().findFragmentByTag(
				"selectListToAddTaskDialogFragment") == null) {
			final Bundle bundle = new Bundle(1);
			bundle.putInt("mWidgetId", appWidgetId);
			final SelectListDialogFragment newFragment = new SelectListDialogFragment();
			newFragment.setArguments(bundle);
			newFragment.show(getSupportFragmentManager(),
					"selectListToAddTaskDialogFragment");
		}
	}

	@Override
	public void onContentMenuSelected(int id, ContentMenuType contentMenuType) {
		final Intent intent = new Intent();
		intent.putExtra("selectedListId", id);
		intent.putExtra("contentMenuType", contentMenuType.getValue());
		
		// RESULT_OK with the extras, then finish, so the dialog closes and the caller receives the
		// result.
		setResult(RESULT_OK, intent);
		finish();
	}
}
