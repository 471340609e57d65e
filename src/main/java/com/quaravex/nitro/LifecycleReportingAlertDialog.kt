/*
 * Alert dialog that is its own show, cancel and dismiss listener and relays each event first to a
 * listener set by callers, then to the associated activity when that activity implements the
 * matching DialogInterface listener. Every constructor registers the dialog through super,
 * bypassing the overridden setters, which only record caller listeners in private fields. Callers
 * therefore set listeners the usual way without displacing the relay.
 */
package com.quaravex.nitro

import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnCancelListener
import android.content.DialogInterface.OnDismissListener
import android.content.DialogInterface.OnShowListener
import androidx.appcompat.app.AlertDialog
import com.quaravex.nitro.tools.DialogUtils

open class LifecycleReportingAlertDialog : AlertDialog, OnShowListener,
        OnCancelListener, OnDismissListener {

    private var externalOnDismissListener: OnDismissListener? = null
    private var externalOnShowListener: OnShowListener? = null
    private var externalOnCancelListener: OnCancelListener? = null

    constructor(context: Context) : super(context) {
        super.setOnShowListener(this)
        super.setOnCancelListener(this)
        super.setOnDismissListener(this)
    }

    /**
     * The caller's listener runs before the activity; both receive the same dialog argument.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (externalOnCancelListener != null) {
            externalOnCancelListener!!.onCancel(dialog)
        }

        // The activity is looked up per event; if it is not a cancel listener, including a null
        // result, this step is skipped.
        val activity = DialogUtils.getAssociatedActivity(this)

        if (activity is OnCancelListener) {
            activity.onCancel(dialog)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (externalOnDismissListener != null) {
            externalOnDismissListener!!.onDismiss(dialog)
        }

        val activity = DialogUtils.getAssociatedActivity(this)

        if (activity is OnDismissListener) {
            activity.onDismiss(dialog)
        }
    }

    override fun onShow(dialog: DialogInterface) {
        if (externalOnShowListener != null) {
            externalOnShowListener!!.onShow(dialog)
        }

        val activity = DialogUtils.getAssociatedActivity(this)

        if (activity is OnShowListener) {
            activity.onShow(dialog)
        }
    }

    override fun setOnCancelListener(onCancelListener: OnCancelListener?) {
        // Storing the dialog itself here would make onCancel call itself without end, so that
        // value is dropped.
        if (onCancelListener != this) {
            this.externalOnCancelListener = onCancelListener
        }
    }

    override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        if (onDismissListener != this) {
            this.externalOnDismissListener = onDismissListener
        }
    }

    override fun setOnShowListener(onShowListener: OnShowListener?) {
        if (onShowListener != this) {
            this.externalOnShowListener = onShowListener
        }
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        super.setOnShowListener(this)
        super.setOnCancelListener(this)
        super.setOnDismissListener(this)
    }

    /**
     * Super gets null and the listener is kept as the external one, so it is called from onCancel
     * just like a listener set later.
     */
    constructor(context: Context, cancelable: Boolean, cancelListener: OnCancelListener?) : super(context, cancelable, null) {
        super.setOnShowListener(this)
        super.setOnCancelListener(this)
        super.setOnDismissListener(this)

        this.externalOnCancelListener = cancelListener
    }

}
