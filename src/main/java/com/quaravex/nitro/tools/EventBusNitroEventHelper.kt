/*
 * Registers itself on the event bus when created and forwards each NitroEvent whose eventType
 * matches to the callback. When autoCancel is true, it unregisters after the first match.
 */
package com.quaravex.nitro.tools

import com.quaravex.nitro.model.NitroEvent

import org.greenrobot.eventbus.Subscribe

class EventBusNitroEventHelper(private val eventType: String, private val autoCancel: Boolean = true, private val onEventCallback: EventBusEventCallback? = null) {

    init {
        listeners.add(this)
        Utils.registerForEventBus(this)
    }

    companion object {
        /**
         * Holds a strong reference to every live helper until cancel, so callers need not keep
         * one.
         */
        private val listeners = mutableSetOf<EventBusNitroEventHelper>()
    }

    fun cancel() {
        listeners.remove(this)
        Utils.unRegisterForEventBus(this)
    }

    @Subscribe
    fun onEventBusEvent(event: NitroEvent) {
        if (eventType != event.eventType) return

        onEventCallback?.onEvent(event)
        if (autoCancel) cancel()
    }


}
