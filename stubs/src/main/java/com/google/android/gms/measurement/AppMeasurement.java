// Stand-in for Google's AppMeasurement: one instance for the process, holding the app's context.
package com.google.android.gms.measurement;

import android.content.Context;

public class AppMeasurement {
    private static AppMeasurement instance;
    final Context context;

    AppMeasurement(Context context) {
        this.context = context;
    }

    public static synchronized AppMeasurement getInstance(Context context) {
        if (instance == null) {
            instance = new AppMeasurement(context.getApplicationContext());
        }
        return instance;
    }
}
