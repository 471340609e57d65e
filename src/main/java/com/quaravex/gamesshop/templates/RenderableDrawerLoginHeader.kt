/*
 * Keeps the navigation drawer's header row showing a login or a logout label and icon, following
 * the signedIn setting, and turns a tap on it into the matching action. While the view is
 * attached, it observes signedIn under this view as owner and removes that same owner on detach,
 * so attach and detach calls must pair up. A tap reads the setting afresh, dispatches login or
 * logout through Library.handleClick and posts a CLOSE event for the drawer.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.RenderableFrameLayout
import com.quaravex.nitro.templates.RenderableNavigationDrawer
import com.quaravex.nitro.tools.Utils
import org.greenrobot.eventbus.EventBus

class RenderableDrawerLoginHeader : RenderableFrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The label text and the start icon are both chosen from the one flag, so they change
     * together.
     */
    private fun setupView(loggedIn: Boolean) {
        val text: Int
        val drawable: Int

        if (loggedIn) {
            text = R.string.navigationLogout
            drawable = R.drawable.navigation_logout
        } else {
            text = R.string.navigationLogin
            drawable = R.drawable.navigation_login
        }

        findViewById<TextView>(R.id.header_text).text = LocalizationManager.getInstance().getTranslatedStringById(text)
        findViewById<TextView>(R.id.header_text).setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.getDrawable(drawable), null, null, null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        SettingsAccessor
                .getSettingsManager("NitroApplication.getInstance()")
                .signedIn.run {
                    // The view is drawn from the current value first, and a null setting or a null
                    // value counts as logged out. The observer casts each new value to Boolean.
                    setupView(this?.value() == true)
                    onChanged(this@RenderableDrawerLoginHeader, Observing { setupView(it as Boolean) })
                }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SettingsAccessor
                .getSettingsManager("NitroApplication.getInstance()")
                .signedIn
                .removeObserver(this@RenderableDrawerLoginHeader)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<TextView>(R.id.header_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val signedIn = SettingsAccessor
                        .getSettingsManager("NitroApplication.getInstance()")
                        .signedIn.value() == true

                Library.handleClick(context, if (signedIn) "logout" else "login", null, null)
                EventBus.getDefault().post(RenderableNavigationDrawer.DrawerEvent.CLOSE)
            }
        })
    }

}
