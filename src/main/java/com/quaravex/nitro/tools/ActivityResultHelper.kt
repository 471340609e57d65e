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
        // Other request codes and non-OK results leave the helper registered; only an OK result
        // for its code delivers and unregisters it.
        if (event.requestCode != requestCode || event.resultCode != RESULT_OK) {
            return
        }

        resultCallback?.onActivityResult(event.requestCode, event.resultCode, event.data)

        listeners.remove(this)
        Utils.unRegisterForEventBus(this)
    }
}
