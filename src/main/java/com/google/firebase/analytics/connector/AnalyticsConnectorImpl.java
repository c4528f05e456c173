/*
 * Process-wide AnalyticsConnector backed by AppMeasurement, created lazily by getInstance and then
 * shared by every later caller.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    private final AppMeasurement appMeasurement;
    final Map<String, Object> a;

    private AnalyticsConnectorImpl(AppMeasurement measurement) {
        // A null measurement throws here, so appMeasurement is never null.
        Preconditions.checkNotNull(measurement);
        this.appMeasurement = measurement;
        this.a = new ConcurrentHashMap();
    }

    /**
     * Double-checked lazy singleton. Because instance is volatile, the second null check under
     * the lock keeps concurrent first callers to one instance.
     */
    public static AnalyticsConnector getInstance(Context context) {
        // Both checks run on every call, even after the instance exists, so a null context or
        // application context always throws.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnector.class) {
                if (instance == null) {
                    // Only the context from the first creating call is used; contexts passed later
                    // are ignored.
                    instance = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context));
                }
            }
        }
        return instance;
    }
}
