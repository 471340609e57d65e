/*
 * Listens on the EventBus for reload events and refreshes the registered renderable's delegate
 * when the event names the same structure. register stores a candidate, which must also be a View,
 * subscribes this object and keeps an optional callback; unregister unsubscribes and clears both.
 * onReloadEvent runs on the main thread and finds the host RenderableActivity from the candidate's
 * context. It matches structures by id and then by name, builds a structure URL from the
 * activity's root name, calls refreshWithURL and passes the result to the stored callback.
 */
package com.quaravex.nitro.rendering

import android.view.View
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.model.NitroEvent
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReloadDelegate {

    /**
     * Set only through register, and only when it is a View, because onReloadEvent casts it to
     * View to reach its context.
     */
    private var reloadCandidate: Renderable? = null
    private var renderCallback: Renderable.RenderCallback? = null

    /**
     * Returns the shared id when both renderers have the same non-blank id, otherwise the shared
     * non-blank name. For example, ids "a"/"a" give "a", ids "a"/"b" with names "home"/"home" give
     * "home", and no match gives null.
     */
    private fun getStructureIdentifier(first: DynamicRenderer, second: DynamicRenderer): String?
    {
        if (!first.getStructureId().isNullOrBlank() && first.getStructureId() == second.getStructureId())
        {
            return first.getStructureId()
        }

        if (!first.getStructureName().isNullOrBlank() && first.getStructureName() == second.getStructureName())
        {
            return first.getStructureName()
        }

        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadEvent(nitroEvent: NitroEvent)
    {
        if (nitroEvent.getEventType() == "reload_fragment" &&
            nitroEvent.getExtraData() != null &&
            nitroEvent.getExtraData() is DynamicRenderer &&
            reloadCandidate != null)
        {
            // The View's context must be the activity. If the activity is finishing or destroyed,
            // the event is dropped.
            val activity = reloadCandidate?.let {(it as View).context} as RenderableActivity?

            if (activity == null ||  activity.isFinishing || activity.isDestroyed)
            {
                return
            }

            val reloadData = nitroEvent.getExtraData() as DynamicRenderer?
            val reloadFragment: DynamicRenderer? = reloadCandidate?.getRenderDelegate()

            if (reloadData == null || reloadFragment == null)
            {
                return
            }

            val structureIdentifier = getStructureIdentifier(reloadFragment, reloadData)

            if (structureIdentifier.isNullOrBlank())
            {
                return
            }

            // With a blank root structure name, no refresh happens at all.
            if (!activity.getRootStructureName().isNullOrBlank()) {
                val newURL = Utils.getUniqueStructureUrl("structureref", activity.getRootStructureName(), "fragment", structureIdentifier)

                val queryParams: HashMap<String, String>? = activity.getRootQueryParams()

                if (queryParams == null) {
                    reloadFragment.refreshWithURL(newURL, true, true, object :
                        Renderable.RenderCallback {
                        // Reads the field when the result arrives, so a result that comes after
                        // unregister is dropped.
                        override fun onResult(payload: Any?) {
                            renderCallback?.onResult(payload)
                        }
                    })
                } else {
                    reloadFragment.refreshWithURL(newURL, true, true, object :
                        Renderable.RenderCallback {
                        override fun onResult(payload: Any?) {
                            renderCallback?.onResult(payload)
                        }
                    }, queryParams)
                }
            }
        }
    }

    /**
     * Helper method to register this instance for event bus and initialize the candidate
     */
    fun register(reloadCandidate: Renderable, renderCallback: Renderable.RenderCallback? = null)
    {
        // A non-View candidate is ignored: nothing is stored and no subscription is made.
        if (reloadCandidate !is View)
        {
            return
        }

        this.reloadCandidate = reloadCandidate
        this.renderCallback = renderCallback
        Utils.registerForEventBus(this)

        LoggerManager.debug("ReloadDelegate registered for $reloadCandidate")
    }

    /**
     * Helper method to un-register this instance for event bus and reset.
     */
    fun unregister()
    {
        Utils.unRegisterForEventBus(this)
        // Logged before the fields are cleared, so the message still names the candidate.
        LoggerManager.debug("ReloadDelegate un-registered for $reloadCandidate")
        reloadCandidate = null
        renderCallback = null
    }
}
