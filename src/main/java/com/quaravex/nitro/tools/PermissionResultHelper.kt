/*
 * Registers on the event bus when created, then waits for a PermissionResultEvent carrying its
 * request code. It reports granted or denied once, then unregisters.
 */
package com.quaravex.nitro.tools

import com.quaravex.nitro.event.permissions.PermissionResultEvent

import org.greenrobot.eventbus.Subscribe

/**
 * As a data class, helpers with an equal callback and request code count as one entry in the
 * listeners set.
 */
data class PermissionResultHelper(private val permissionResultCallback: PermissionResultCallback?, private val requestCode: Int) {

    init {
        listeners.add(this)
        Utils.registerForEventBus(this)
    }

    companion object {
        private val listeners = mutableSetOf<PermissionResultHelper>()
    }

    @Subscribe
    fun onPermissionEvent(event: PermissionResultEvent) {
        if (event.permissionRequestCode != requestCode) return

        if (event.isGranted) {
            permissionResultCallback?.onPermissionGranted(requestCode)
        } else {
            permissionResultCallback?.onPermissionDenied(requestCode)
        }

        listeners.remove(this)
        Utils.unRegisterForEventBus(this)
    }

}
