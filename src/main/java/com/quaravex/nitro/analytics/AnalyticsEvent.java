package com.quaravex.nitro.analytics;

import java.util.HashMap;

/**
 * A tracking config to publish once the current activity can complete it.
 */
public class AnalyticsEvent {

    private final HashMap<String, Object> trackingConfig;

    public AnalyticsEvent(HashMap<String, Object> trackingConfig) {
        this.trackingConfig = trackingConfig;
    }

    public HashMap<String, Object> getTrackingConfig() {
        return trackingConfig;
    }
}
