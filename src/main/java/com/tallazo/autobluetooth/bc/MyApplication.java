/*
 * Initialises FastSave with the application context at process start, before any screen reads
 * saved values.
 */
package com.tallazo.autobluetooth.bc;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
    }
}
