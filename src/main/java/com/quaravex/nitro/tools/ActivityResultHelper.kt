package com.quaravex.nitro.tools

import android.app.Activity.RESULT_OK
import com.quaravex.nitro.event.ActivityResultEvent
import org.greenrobot.eventbus.Subscribe

internal data class ActivityResultHelper(
    private val requestCode: Int,
    private val resultCallback: ActivityResultCallback?
) {
    companion object {
        private val listeners = LinkedHashSet<ActivityResultHelper>()
    }

    init {
        listeners.add(this)
        Utils.registerForEventBus(this)
    }

    @Subscribe
    fun onActivityResultEvent(event: ActivityResultEvent) {
        // Other request codes leave the helper registered; any result for its code unregisters it,
        // and only an OK result is delivered.
        if (event.requestCode != requestCode) {
            return
        }

        if (event.resultCode == RESULT_OK) {
            resultCallback?.onActivityResult(event.requestCode, event.resultCode, event.data)
        }

        listeners.remove(this)
        Utils.unRegisterForEventBus(this)
    }
}
