package com.tallazo.chargingalerts.sp;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Initialises FastSave once, before any screen reads the ad and consent flags from it.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
    }
}
