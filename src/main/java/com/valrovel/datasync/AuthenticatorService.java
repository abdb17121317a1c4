package com.valrovel.datasync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bound Service that instantiates the authenticator
 * when started.
 */
public class AuthenticatorService extends Service {
    
	private Authenticator authenticator;

    public AuthenticatorService() {
		
	}

    @Override
    public void onCreate() {
		// Built once per service instance; onBind reads it, and Android always runs onCreate
		// before onBind.
		authenticator = new Authenticator(this);
	}
    
    /*
     * When the system binds to this Service, return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
