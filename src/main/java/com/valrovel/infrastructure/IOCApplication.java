package com.valrovel.infrastructure;

import android.app.Application;
import android.content.Context;

/**
 * The application object named in the manifest. It keeps the application context for the classes
 * that are not injected; RoboGuice reads the app's modules from the roboguice_modules resource.
 */
public class IOCApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
