package com.zaltator.app.features.agps.services;

import android.os.Binder;

/**
 * Local binder of AGpsService: the bound client gets the service itself.
 */
public class AGpsServiceBinder extends Binder {
    private final AGpsService mService;

    public AGpsServiceBinder(AGpsService service) {
        mService = service;
    }

    public AGpsService getService() {
        return mService;
    }
}
