/*
 * Snackbar content layout that takes its orientation from the snackbarOrientation entry of the
 * client config held by the application's settings manager, not from the value the Material
 * snackbar code passes in.
 */
package com.quaravex.nitro

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.snackbar.SnackbarContentLayout
import com.quaravex.nitro.tools.Utils

@SuppressLint("RestrictedApi")
class CustomSnackbarContentLayout : SnackbarContentLayout {

    companion object {
        private const val KEY_ORIENTATION: String = "snackbarOrientation"
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    // The requested orientation is ignored; the client config decides, falling back to 0.
    override fun setOrientation(orientation: Int) {
        // The config is read on every call, so a changed value applies the next time the
        // orientation is set.
        val nitroApplication = NitroApplication.getInstance()
        val providedValue =
                nitroApplication.settingsManager.getValueFromClientConfig(KEY_ORIENTATION)
        val overrideOrientation = Utils.getOrientationValue(providedValue, 0)
        super.setOrientation(overrideOrientation)
    }

}
