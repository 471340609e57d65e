/*
 * Hosts dynamic rendering and reloads in a FrameLayout: one DynamicRenderer is created after
 * inflation, and a ReloadDelegate is managed across the window lifecycle. The first call to
 * setReloadChangeProperties creates and registers the delegate when useReloadDelegate is true.
 * Attaching registers or unregisters it based on shouldReload() and that flag, and detaching
 * unregisters it. The string setters parse flags, and changing the overlay flag posts this view on
 * the default EventBus.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.rendering.ReloadDelegate
import com.quaravex.nitro.tools.Property
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

open class RenderableFrameLayout : FrameLayout, Renderable, Refreshable,
    ReloadOnPropertyChangeHandler {

    /**
     * Stays null until setReloadChangeProperties runs, so the safe calls elsewhere skip
     * registering and unregistering before then.
     */
    private var mReloadDelegate: ReloadDelegate? = null
    private var mReloadChangeProperties: HashMap<Property<*>, Int>? = null
    private var mAlwaysReload = false

    /// Utility property which allows use of ReloadDelegate to be disabled in inheriting classes should it not be required
    var useReloadDelegate = true
        set(value) {
            field = value
            // Applies the change at once, so setting false unregisters an existing delegate.
            updateReloadDelegateState()
        }

    /**
     * Reading this before initDynamicRenderer throws UninitializedPropertyAccessException.
     */
    lateinit var mRenderDelegate: DynamicRenderer
    var isShowOverlay = false
        private set

    private fun updateReloadDelegateState() {
        if (shouldReload() && useReloadDelegate) {
            this.mReloadDelegate?.register(this)
        } else {
            this.mReloadDelegate?.unregister()
        }
    }

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        _init()
    }

    private fun _init() {

    }

    override fun getEmptyView(): View? {
        return findViewById(android.R.id.empty)
    }

    override fun getReloadChangeProperties(): Map<Property<*>, Int>? {

        return mReloadChangeProperties
    }

    override fun getRenderDelegate(): DynamicRenderer {
        return mRenderDelegate
    }

    fun initDynamicRenderer() {
        // The guard keeps the first renderer, so repeated calls do not replace it.
        if (!::mRenderDelegate.isInitialized) {
            mRenderDelegate = DynamicRenderer(this, context)
        }
    }

    override fun isAlwaysReload(): Boolean {
        return mAlwaysReload
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateReloadDelegateState()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mReloadDelegate?.unregister()
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()
    }

    override fun setAlwaysReload(alwaysReload: String?) {
        // Kotlin's String?.toBoolean gives true only for "true" in any case; null or other text
        // gives false.
        this.mAlwaysReload = alwaysReload.toBoolean()
    }

    override fun setReloadChangeProperties(map: HashMap<Property<*>, Int>?) {
        mReloadChangeProperties = map
        // The delegate is created once and later calls only swap the map; this registration
        // ignores shouldReload(), which is checked again on attach.
        if (mReloadDelegate == null && useReloadDelegate) {
            val reloadDelegate = ReloadDelegate()
            reloadDelegate.register(this)
            mReloadDelegate = reloadDelegate
        }
    }

    fun setShowOverlay(isShowOverlayString: String?) {
        isShowOverlay = java.lang.Boolean.valueOf(isShowOverlayString)
        // The event posted is this view itself, and it is sent even when the flag is unchanged.
        EventBus.getDefault().post(this)
    }

    override fun getRefreshView(): View? = this

    override fun showRefreshView(visible: Boolean) { /* no-op */ }
}
