/*
 * Dialog that receives its own show, cancel and dismiss events and passes each on, first to a
 * listener supplied by callers and then to the associated activity if that activity implements the
 * same listener interface. Constructors attach the dialog through super, so the overridden setters
 * only fill the private caller-listener fields and cannot unhook it.
 */
package com.quaravex.nitro

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnCancelListener
import android.content.DialogInterface.OnDismissListener
import android.content.DialogInterface.OnShowListener
import com.quaravex.nitro.tools.DialogUtils

open class LifecycleReportingDialog : Dialog, OnShowListener,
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
     * Order is fixed: caller listener, then activity; an exception from the first stops the
     * second.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (externalOnCancelListener != null) {
            externalOnCancelListener!!.onCancel(dialog)
        }

        val activity = DialogUtils.getAssociatedActivity(this)

        if (activity is OnCancelListener) {
            activity.onCancel(dialog)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (externalOnDismissListener != null) {
            externalOnDismissListener!!.onDismiss(dialog)
        }

        // The activity is resolved again at each dismiss and skipped when it does not implement
        // OnDismissListener.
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
        // Passing the dialog itself is ignored; if it were kept, onShow would invoke itself
        // recursively.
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
     * The cast types the null for the cancel-listener super constructor; the real listener goes
     * into the private field so onCancel calls it before notifying the activity.
     */
    constructor(context: Context, cancelable: Boolean, cancelListener: OnCancelListener?) : super(context, cancelable, null as OnCancelListener?) {
        super.setOnShowListener(this)
        super.setOnCancelListener(this)
        super.setOnDismissListener(this)

        this.externalOnCancelListener = cancelListener
    }

}
