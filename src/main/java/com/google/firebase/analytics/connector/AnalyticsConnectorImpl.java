package com.google.firebase.analytics.connector;

import android.content.Context;

import com.google.android.gms.common.internal.x;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    private static volatile AnalyticsConnector c;
    private final AppMeasurement b;
    final Map<String, Object> a;

    private AnalyticsConnectorImpl(AppMeasurement measurement) {
        x.a(measurement);
        this.b = measurement;
        this.a = new ConcurrentHashMap();
    }

    /**
     * Double-checked lazy singleton. Because c is volatile, the second null check under the lock
     * keeps concurrent first callers to one instance.
     */
    public static AnalyticsConnector getInstance(Context context) {
        x.a(context);
        x.a(context.getApplicationContext());
        if (c == null) {
            synchronized (AnalyticsConnector.class) {
                if (c == null) {
                    // Built from the first caller's context; later contexts are ignored.
                    c = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context));
                }
            }
        }
        return c;
    }
}
