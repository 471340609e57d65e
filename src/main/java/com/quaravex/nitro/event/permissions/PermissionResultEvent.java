/*
 * Holds one permission request's outcome in final fields: a single granted flag covering the whole
 * permission list, and the request code that lets a subscriber tell its own request from others
 * posted on the bus.
 */
package com.quaravex.nitro.event.permissions;

import java.util.List;

/**
 * Result of a runtime permission request, re-posted on the EventBus.
 */
public class PermissionResultEvent {

    private final boolean granted;
    private final int permissionRequestCode;
    private final List<String> permissions;

    public PermissionResultEvent(boolean granted, int permissionRequestCode, List<String> permissions) {
        this.granted = granted;
        this.permissionRequestCode = permissionRequestCode;
        this.permissions = permissions;
    }

    public boolean isGranted() {
        return granted;
    }

    public int getPermissionRequestCode() {
        return permissionRequestCode;
    }
}
