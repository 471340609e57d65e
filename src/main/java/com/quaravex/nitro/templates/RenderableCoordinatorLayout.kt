/*
 * Lays out a CoordinatorLayout whose content comes from JSON handed to a DynamicRenderer, and
 * which can re-render when given properties change. The renderer is created after XML inflation,
 * so setJson must come after onFinishInflate or an explicit initDynamicRenderer call, or the
 * lateinit read throws. The first setReloadChangeProperties call creates a ReloadDelegate. After
 * that, attach re-registers it, detach unregisters it, and every delegate result ends in
 * onFinishRender.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.rendering.ReloadDelegate
import com.quaravex.nitro.tools.Property

open class RenderableCoordinatorLayout : CoordinatorLayout, Renderable, Refreshable, DynamicViewContainer, ReloadOnPropertyChangeHandler {

    /**
     * Built on the first getDynamicViewInfo call, not in a constructor.
     */
    lateinit var mDynamicViewInfo: DynamicViewInfo

    lateinit var mRenderDelegate: DynamicRenderer

    /**
     * Stays null until setReloadChangeProperties runs, so attach and detach skip reload work
     * before then.
     */
    private var mReloadDelegate: ReloadDelegate? = null

    private var mAlwaysReload = false

    var mReloadChangeProperties: HashMap<Property<*>, Int>? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}


    /**
     * Views built in code never get onFinishInflate, so callers of this constructor must call
     * initDynamicRenderer themselves.
     */
    constructor(context: Context) : super(context) {}

    public override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()
    }

    override fun getRenderDelegate(): DynamicRenderer {
        return mRenderDelegate
    }

    override fun getDynamicViewInfo(): DynamicViewInfo {
        if (!this::mDynamicViewInfo.isInitialized) {
            mDynamicViewInfo =
                DynamicViewInfo.getViewInfo(context, this, this)
        }
        return mDynamicViewInfo
    }

    fun initDynamicRenderer() {
        // The guard makes the method idempotent, so a second call keeps the existing renderer.
        if (!this::mRenderDelegate.isInitialized) {
            mRenderDelegate = DynamicRenderer(this, context)
        }
    }


    // Re-registers an existing reload delegate when the view comes back on screen
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (shouldReload() && mReloadDelegate != null) {
            mReloadDelegate!!.register(this,
                object : Renderable.RenderCallback {
                    override fun onResult(data: Any) {
                        onFinishRender()
                    }
                }
            )
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters whenever a delegate exists, even if shouldReload was false at attach.
        if (mReloadDelegate != null) {
            mReloadDelegate!!.unregister()
        }
    }

    override fun setJson(json: Any) {
        getRenderDelegate().setJson(json)
    }

    override fun getEmptyView(): View? {
        return findViewById(android.R.id.empty)
    }

    override fun getReloadChangeProperties(): Map<Property<*>, Int>? {
        return mReloadChangeProperties
    }

    override fun isAlwaysReload(): Boolean {
        return mAlwaysReload
    }

    override fun setAlwaysReload(value: String?) {
        // Parsing ignores case: "TRUE" gives true, while null, "1" or "yes" give false.
        mAlwaysReload = value != null && value.toBoolean()
    }

    // The reload delegate is created and registered only once, on the first call
    override fun setReloadChangeProperties(properties: HashMap<Property<*>, Int>) {
        mReloadChangeProperties = properties
        // Later calls only swap the map, and the delegate keeps its first registration.
        if (mReloadDelegate == null) {
            val delegate = ReloadDelegate()
            delegate.register(this,
                object : Renderable.RenderCallback {
                    override fun onResult(data: Any) {
                        onFinishRender()
                    }
                }
            )
            mReloadDelegate = delegate
        }
    }

    override fun getRefreshView(): View {
        return this
    }

    /**
     * Empty body, so showing or hiding has no effect here.
     */
    override fun showRefreshView(show: Boolean) {}
}
