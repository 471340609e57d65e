package com.quaravex.nitro.tools;

import com.quaravex.nitro.model.NitroEvent;

/**
 * Receives the NitroEvent that an EventBusNitroEventHelper waits for.
 */
public interface EventBusEventCallback {
    void onEvent(NitroEvent event);
}
