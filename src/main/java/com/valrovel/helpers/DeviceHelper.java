/*
 * Locks each started activity to the orientation it currently shows and releases the lock to the
 * sensor when the activity stops. On resume it gives a short vibration unless the user has turned
 * vibration off.
 */
package com.valrovel.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceHelper implements ActivityTracker {
	@Override
	public void onActivityStarted(Activity activity) {
		if (activity == null) return;
		
		WindowManager mgr = (WindowManager) activity.getSystemService(
				Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();
        int rotation = display.getRotation();
        
        int tmpOrientation;
        
        // Lock the activity to its current orientation
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0
                        || rotation == Surface.ROTATION_90) {
                    tmpOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    tmpOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0
                        || rotation == Surface.ROTATION_270) {
                    tmpOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    tmpOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            // Any other configuration value, such as an undefined orientation, is locked to plain
            // landscape.
            default:
            	tmpOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            	break;
        }

        activity.setRequestedOrientation(tmpOrientation);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (activity == null) return;
		
        // SENSOR lets the device rotate freely again, undoing the lock set in onActivityStarted.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		
		SharedPreferences preferences = activity.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		
		// Vibration is on by default. Only a stored true under "DisableDefaultVibration" in the
		// "CurrentUser" preferences suppresses the 50 millisecond buzz.
		boolean disableVibration = preferences.getBoolean("DisableDefaultVibration", false);
		if (!disableVibration){
			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50L);
		}
	}
}
