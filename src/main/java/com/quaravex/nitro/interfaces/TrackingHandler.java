package com.quaravex.nitro.interfaces;

import java.util.HashMap;

/**
 * Publishes a tracking config that belongs to no renderable (a popup's): an event when its
 * "eventType" is "event", a page view otherwise.
 */
public final class TrackingHandler {

    public static void handleTrackingConfig(HashMap<String, Object> trackingConfig) {
        if (trackingConfig == null) return;

        Object eventType = trackingConfig.get("eventType");
        if (eventType != null && Renderable.EventType.getValueOf(String.valueOf(eventType)) == Renderable.EventType.EVENT) {
            RenderableExtensionsKt.publishEvent(trackingConfig);
        } else {
            RenderableExtensionsKt.publishPageViewFromMap(trackingConfig);
        }
    }
}
