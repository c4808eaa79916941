/*
 * Holds application-wide state shared by activities: a playing flag and a Status built with the
 * application context at startup, then sets up Crashlytics through Fabric.
 */
package com.quavilix.amatilinea;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.quavilix.amatilinea.Models.Status;

import io.fabric.sdk.android.Fabric;

public class AmatiApp extends Application {

    public boolean playing = false;
    public Status status;

    @Override
    public void onCreate() {
        super.onCreate();
        status = new Status(this);
        Fabric.with(this, new Crashlytics());
    }
}
