// Stand-in for Firebase's AnalyticsConnector type, which AnalyticsConnectorImpl implements.
package com.google.firebase.analytics.connector;

public interface AnalyticsConnector {
}
