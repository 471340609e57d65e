/*
 * Both callbacks default to doing nothing, so implementers override only the outcome they need.
 */
package com.quaravex.nitro.tools

interface PermissionResultCallback {
    fun onPermissionGranted(requestCode: Int) = Unit
    fun onPermissionDenied(requestCode: Int) = Unit
}
