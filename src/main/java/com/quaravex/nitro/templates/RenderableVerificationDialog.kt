/*
 * A verification popup view fills its texts, buttons and code input from a string-keyed map, and
 * it holds the action button disabled until a timed progress bar fills. setData binds the content
 * and wires the listeners. The listeners write the entered phone number and code back into that
 * same map before they pass it to Library.handleClick. Attaching the view starts SMS consent
 * listening and registers the OneTabVerification broadcast; detaching unregisters it and cancels
 * the coroutine scope that drives the progress loop. An activity result that carries an SMS fills
 * the input with the extracted code and clicks the positive button, so an automatic code goes
 * through the same validation as a typed one.
 */
package com.quaravex.nitro.templates

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.textfield.TextInputLayout
import com.quaravex.nitro.Library
import com.quaravex.nitro.R
import com.quaravex.nitro.event.DialogListButtonClickedEvent
import com.quaravex.nitro.managers.OneTabVerification
import com.quaravex.nitro.tools.ActivityResultCallback
import com.quaravex.nitro.tools.ActivityResultHelper
import com.quaravex.nitro.tools.InputValidator
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.getOtpFromMessage
import com.quaravex.nitro.tools.setDynamicViewContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RenderableVerificationDialog @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    RenderableConstraintLayout(context, attrs, defStyle) {

    /**
     * This scope runs on the main thread and has its own Job; onDetachedFromWindow cancels it,
     * which stops any progress loop still running.
     */
    val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    override
    /**
     * The map passed in is captured by every listener below, so PHONE_NUMBER and PIN written at
     * click time are what Library.handleClick receives.
     */
    fun setData(data: HashMap<String, Any>?) {
        ViewTagHelper.applySections(this@RenderableVerificationDialog, data)
        // The key is read once here and captured by the negative button's listener to close this
        // popup later.
        val dismissPopupKey = data?.get(DISMISS_POPUP_KEY) as String
        // This is the default step of the progress loop when PROGRESS_SPEED is missing or is not
        // an Int.
        val one = 1

        // Each call pairs a map key with the view it fills; "title" is used as a literal key
        // rather than a constant.
        data?.setDynamicViewContent(
            "title",
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.text_view_title)
        )
        data?.setDynamicViewContent(
            DESCRIPTION,
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.description)
        )
        data?.setDynamicViewContent(
            SECONDARY_DESCRIPTION,
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.message2)
        )

        data?.setDynamicViewContent(
            PHONE_NUMBER,
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.info)
        )
        data?.setDynamicViewContent(
            ACTION,
            this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.action)
        )
        data?.setDynamicViewContent(
            INPUT_DESCRIPTION,
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.input_description)
        )


        data?.setDynamicViewContent(
            SECONDARY_TITLE,
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.text_view_title2)
        )

        data?.setDynamicViewContent(
            SECONDARY_TITLE,
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.text_view_title2)
        )
        data?.setDynamicViewContent(
            SECONDARY_DESCRIPTION,
            this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.message2)
        )


        data?.setDynamicViewContent(
            NEGATIVE_BTN_TEXT,
            this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.button_negative)
        )
        data?.setDynamicViewContent(
            POSITIVE_BTN_TEXT,
            this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.button_positive)
        )

        // The hint is set on the TextInputLayout, so the layout draws it, not the inner EditText.
        val hint = data[TEXT_INPUT_HINT] as String
        this@RenderableVerificationDialog.findViewById<TextInputLayout>(R.id.input).hint =
            hint


        // If INPUT_TYPE is absent or not an Int, the field falls back to a numeric keyboard.
        val inputType = data[INPUT_TYPE] as? Int ?: InputType.TYPE_CLASS_NUMBER
        this@RenderableVerificationDialog.findViewById<TextInputLayout>(R.id.input).editText?.inputType =
            inputType

        // The gate starts as soon as data is bound. With speed 1 the bar takes 100 steps of 50 ms,
        // about 5 s, before the action button is enabled; with speed 5 it takes 20 steps, about 1
        // s.
        val progress = data[PROGRESS_SPEED] as? Int ?: one
        setupProgress(progress)

        this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.action)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // The displayed number is trimmed and stored under PHONE_NUMBER as a
                    // CharSequence, replacing whatever value the map held before.
                    data[PHONE_NUMBER] =
                        this@RenderableVerificationDialog.findViewById<DynamicTextView>(R.id.info).text.trim()
                    // Consent listening restarts first, then the progress gate disables the button
                    // again, then the result callback is rebuilt, and only then is the click
                    // forwarded.
                    listenForMessage()
                    val progress = data[PROGRESS_SPEED] as? Int ?: one
                    setupProgress(progress)
                    initActivityCallBack()

                    Library.handleClick(
                        context, v, ACTION_BTN_CLICK, data
                    )
                }

            })

        this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.button_positive)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // The code typed by the user is trimmed and stored under PIN as a String, so
                    // the validator and the click handler read the same value.
                    data[PIN] =
                        this@RenderableVerificationDialog.findViewById<TextInputLayout>(R.id.input).editText?.text?.trim()
                            .toString()
                    // Only a code that passes InputValidator is forwarded; otherwise
                    // VALIDATION_ERROR_MESSAGE is shown on the input and nothing is sent.
                    val isValid = InputValidator().isValidPinFormant(data[PIN].toString())
                    if (isValid) {
                        Library.handleClick(
                            context, v, POSITIVE_BTN_CLICK, data
                        )
                    } else {
                        this@RenderableVerificationDialog.findViewById<TextInputLayout>(R.id.input).error =
                            data[VALIDATION_ERROR_MESSAGE] as String
                    }

                }

            })

        this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.button_negative)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // The click is reported first, then the popup identified by dismissPopupKey is
                    // closed with the NEGATIVE button type.
                    Library.handleClick(
                        context, v, NEGATIVE_BTN_CLICK, data
                    )
                    Utils.dismissPopup(dismissPopupKey, DialogListButtonClickedEvent.ButtonType.NEGATIVE)

                }

            })

        this@RenderableVerificationDialog.findViewById<TextInputLayout>(R.id.input)
            .editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Any edit clears a shown validation error, including text set by the SMS callback
                // before it clicks the positive button.
                override fun afterTextChanged(editable: Editable?) {
                    this@RenderableVerificationDialog.findViewById<TextInputLayout>(R.id.input).error =
                        null
                }

            })
        // The result callback is set up once on bind, so a code can be received before the action
        // button is ever pressed.
        initActivityCallBack()
    }

    /**
     * An ActivityResultHelper is built with request code 2 and resultCallback each time this runs.
     */
    private fun initActivityCallBack() {
        ActivityResultHelper(2, resultCallback)
    }

    private fun listenForMessage() {
        // The view's context is cast to Activity, so the view must be created with an Activity
        // context.
        OneTabVerification.startListenForUserConsent(context as Activity)
    }

    /**
     * Listening and the broadcast registration start before super runs, as soon as the view joins
     * a window.
     */
    override fun onAttachedToWindow() {
        listenForMessage()
        OneTabVerification.registerBroadcast(context as Activity)
        super.onAttachedToWindow()
    }

    /**
     * The receiver is unregistered and the scope cancelled, so no progress coroutine keeps writing
     * to a detached view.
     */
    override fun onDetachedFromWindow() {
        OneTabVerification.unRegisterBroadcast(context as Activity)
        scope.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * The button is disabled and the bar reset to 0 on the caller's thread. A background loop then
     * adds speed every 50 ms and posts each value to the bar on the main thread.
     */
    private fun setupProgress(speed: Int) {
        toggleActionBtn(false)
        val progress = this@RenderableVerificationDialog.findViewById<ProgressBar>(R.id.progress_bar)
        progress.progress = 0
        val zero = 0
        val o100 = 100
        // This local is captured by the coroutine and changed only inside it, so each call of
        // setupProgress counts on its own.
        var progressStatus: Int = zero
        scope.launch(Dispatchers.Default) {

            // With speed 0 or negative the total never reaches 100, so the button stays disabled
            // until the scope is cancelled.
            while (progressStatus < o100) {
                progressStatus += speed
                // Update the progress bar after every step
                delay(50)

                // Show the progress on the ProgressBar
                withContext(Dispatchers.Main) {
                    val progress =
                        this@RenderableVerificationDialog.findViewById<ProgressBar>(R.id.progress_bar)
                    progress.progress = progressStatus
                }
            }

            // This runs once the loop has left with a total of 100 or more; a step such as 30 ends
            // at 120.
            if (progressStatus >= o100) {
                // Enable the action button once the progress is full
                withContext(Dispatchers.Main) {
                    toggleActionBtn(true)
                }
            }
        }
    }

    /**
     * Color, clickability, focusability and enabled state all change together, so a greyed-out
     * button also ignores taps and focus.
     */
    private fun toggleActionBtn(showAsActive: Boolean) {
        if (showAsActive) {
            this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.action)
                .setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
        } else {
            this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.action)
                .setTextColor(ResourcesCompat.getColor(resources, R.color.greyLight, null))
        }

        this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.action).isClickable =
            showAsActive
        this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.action).isFocusable =
            showAsActive
        this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.action).isEnabled =
            showAsActive
    }

    /**
     * The callback ignores requestCode and resultCode. It acts only when the result Intent carries
     * SmsRetriever.EXTRA_SMS_MESSAGE, and then it feeds the extracted code to the positive button.
     */
    private val resultCallback = object : ActivityResultCallback {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val sms = data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (sms != null) {
                LoggerManager.debug("pin message")
                this@RenderableVerificationDialog.findViewById<TextInputLayout>(R.id.input).editText?.setText(
                    sms.getOtpFromMessage()
                )
                this@RenderableVerificationDialog.findViewById<DynamicButton>(R.id.button_positive).performClick()
            }
        }
    }

    /**
     * These strings are keys into the data map; INFO and PHONE_NUMBER share the same value and so
     * address the same entry.
     */
    companion object {
        const val ACTION = "action"
        const val PHONE_NUMBER = "phoneNumber"
        const val DESCRIPTION = "description"
        const val INFO = "phoneNumber"
        const val ACTION_BTN_CLICK = "actionButtonClick"
        const val PROGRESS_SPEED = "progressSpeed"
        const val INPUT_DESCRIPTION = "inputDescription"
        const val SECONDARY_TITLE = "secondaryTitle"
        const val SECONDARY_DESCRIPTION = "secondaryDescription"
        const val NEGATIVE_BTN_TEXT = "negativeButtonText"
        const val POSITIVE_BTN_TEXT = "positiveButtonText"
        const val TEXT_INPUT_HINT = "textInputHint"
        const val VALIDATION_ERROR_MESSAGE = "validationErrorMessage"
        const val PIN = "pin"
        const val POSITIVE_BTN_CLICK = "positiveButtonClick"
        const val NEGATIVE_BTN_CLICK = "negativeButtonClick"
        const val INPUT_TYPE = "inputType"
        const val DISMISS_POPUP_KEY = "dismissPopupKey"
    }
}
