/*
 * A form view that takes an email address and a terms checkbox, checks both on a submit click,
 * sends a newsletter sign-up request through APIManager, and shows a success or failure dialog.
 * Every setter and the click handler find their child views by id, so the view's children must
 * already include etLayout, btnSubmit, cbTerms, tvErrorCheckbox and pbLoader. The message fields
 * are read only when a click or response runs, so they can be set at any point before the user
 * taps. While a request is in flight, the button is blank and disabled and the spinner is shown;
 * the response callback undoes this in both outcomes.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.NitroDialog
import com.quaravex.nitro.NitroDialogBuilder
import com.quaravex.nitro.R
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils

/**
 * Newsletter Material Edit Text component.
 */
class RenderableEditTextMaterial : RenderableConstraintLayout {
    /**
     * Written only by setButtonSubmitText. After each response, the callback restores the button
     * label from this field, so a label set only through setButtonText is replaced then.
     */
    var buttonSubmitText: String? = null
        private set

    // Response message values
    var dialogMessage: String? = null

    /**
     * Localized and shown as the failure dialog's message for any non-2xx response. The callback
     * reaches it through this@RenderableEditTextMaterial because its own errorMessage parameter
     * shadows the name.
     */
    var errorMessage: String? = null

    /**
     * Localized and set as the TextInputLayout error whenever Utils.validateEmail rejects the
     * typed text.
     */
    var emailValidationErrorMessage: String? = null

    /**
     * Localized and shown in tvErrorCheckbox when submit is tapped with the terms box unchecked.
     */
    var termsValidationErrorMessage: String? = null

    /**
     * Sent as sourceDescription inside the extraParams map nested in the request parameters.
     */
    var emailSourceDescription: String? = null

    /**
     * Delegates to the three-argument constructor with defStyleAttr 0, which already calls _init,
     * so on this path _init runs twice; its empty body makes that have no effect.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        _init()
    }

    /**
     * Passes a possibly null context straight to the superclass constructor.
     */
    constructor(context: Context?) : super(context) {
        _init()
    }

    /**
     * Empty hook called from every constructor body.
     */
    fun _init() {
    }

    /**
     * Sets the floating hint exactly as given, without the localization lookup the button and
     * checkbox setters use.
     */
    fun setHint(hint: String) {
        val inputLayout = findViewById<TextInputLayout>(R.id.etLayout)
        inputLayout.hint = hint
    }

    /**
     * Keeps the raw key for later restores and shows its localized form via
     * Utils.getLocalizedString.
     */
    fun setButtonSubmitText(buttonText: String?) {
        buttonSubmitText = buttonText
        val button = findViewById<DynamicButton>(R.id.btnSubmit)
        button.text = Utils.getLocalizedString(buttonText)
    }

    /**
     * Translates the text by resource name through LocalizationManager before handing it to the
     * checkbox's setContent.
     */
    fun setCheckboxText(checkBoxText: String) {
        val checkbox = findViewById<DynamicCheckBox>(R.id.cbTerms)
        checkbox.setContent(LocalizationManager.getInstance().getTranslatedStringByName(checkBoxText))
    }

    /**
     * Changes only the visible label; buttonSubmitText is left untouched.
     */
    fun setButtonText(buttonText: String) {
        val button = findViewById<DynamicButton>(R.id.btnSubmit)
        button.text = LocalizationManager.getInstance().getTranslatedStringByName(buttonText)
    }

    fun setButtonClickUrl(buttonClickUrl: String) {
        val button = findViewById<DynamicButton>(R.id.btnSubmit)
        // Setting a listener replaces any earlier one, so repeated calls leave only the latest
        // handler. Both checks below always run, so the checkbox error and the email error can
        // appear together.
        button.setOnClickListener {
            val checkbox = findViewById<DynamicCheckBox>(R.id.cbTerms)
            // First check: show the terms error when unchecked, or hide a previous one when
            // checked.
            if (!checkbox.isChecked) {
                val errorCheckboxTextView = findViewById<TextView>(R.id.tvErrorCheckbox)
                errorCheckboxTextView.text =
                    Utils.getLocalizedString(termsValidationErrorMessage)
                errorCheckboxTextView.visibility = VISIBLE
            } else {
                val errorCheckboxTextView = findViewById<TextView>(R.id.tvErrorCheckbox)
                errorCheckboxTextView.visibility = GONE
            }
            val editEmailTextView = findViewById<TextInputLayout>(R.id.etLayout)
            var emailValString =
                editEmailTextView.editText?.text.toString()
            // Second check: set or clear the email field's error from the same validator used
            // before submitting.
            if (!Utils.validateEmail(emailValString)) {
                val emailInputLayout = findViewById<TextInputLayout>(R.id.etLayout)
                emailInputLayout.error =
                    Utils.getLocalizedString(emailValidationErrorMessage)
            } else {
                val emailInputLayout = findViewById<TextInputLayout>(R.id.etLayout)
                emailInputLayout.error = null
            }
            val checkbox2 = findViewById<DynamicCheckBox>(R.id.cbTerms)
            // Submission goes ahead only when both checks pass. The checkbox state and email text
            // are read again here rather than reused from above.
            if (checkbox2.isChecked) {
                val editEmailTextView = findViewById<TextInputLayout>(R.id.etLayout)
                emailValString = editEmailTextView.editText?.text.toString()
                if (Utils.validateEmail(emailValString)) {
                    val progressBar = findViewById<ProgressBar>(R.id.pbLoader)
                    // Showing the spinner, blanking the label and disabling the button block
                    // repeated submits until onResult restores them.
                    progressBar.visibility = VISIBLE
                    val button = findViewById<DynamicButton>(R.id.btnSubmit)
                    button.text = ""
                    button.isEnabled = false
                    // E-mail variable
                    val editEmailTextView =
                        findViewById<TextInputLayout>(R.id.etLayout)
                    val emailAddress =
                        editEmailTextView.editText?.text.toString()
                    // Nested map placed under the extraParams key of the request body.
                    val extraParams =
                        hashMapOf<String, Any?>(Pair("sourceDescription", emailSourceDescription))
                    // Fields sent with the call; only address and extraParams come from the view,
                    // and the rest are fixed values.
                    val parameters = hashMapOf<String, Any?>(
                        Pair("address", emailAddress),
                        Pair("msisdn", ""),
                        Pair("name", "John Do"),
                        Pair("newsFlag", "da"),
                        Pair("sendEmailFlag", "da"),
                        Pair("consent", "yes"),
                        Pair("extraParams", extraParams)
                    )
                    // call submit API
                    APIManager.getInstance().performCall("gatewayGames",
                            "sendNewsletter",
                            object : APIManager.ApiManagerCallback {
                                // Receives the call outcome; only responseCode is used to choose a
                                // branch, and the other arguments are ignored.
                                override fun onResult(
                                    response: retrofit2.Call<*>?,
                                    headers: HashMap<String, String>?,
                                    errorCode: Any?,
                                    errorMessage: Any?,
                                    responseCode: Int
                                ) {
                                    LoggerManager.warn("Call result $responseCode")
                                    // Integer division selects the 2xx range: 201/100 = 2 means
                                    // success, while 404/100 = 4 and 199/100 = 1 both go to the
                                    // failure branch.
                                    if (responseCode / 100 == 2) {
                                        // Success dialog. dialogMessage is used as a String.format
                                        // pattern, with the email read again from the field as its
                                        // only argument, so it needs one placeholder such as %s.
                                        // The title size is an integer resource passed as a
                                        // string.
                                        NitroDialogBuilder(context)
                                            .setTitle("")
                                            .setTitleSize(NitroApplication.getInstance()
                                                .getResources()
                                                .getInteger(R.integer.dialog_title_text_size)
                                                .toString() + "")
                                            .setMessage(String.format(Utils.getLocalizedString(
                                                dialogMessage
                                            ),
                                                (findViewById<View>(R.id.etLayout) as TextInputLayout).editText?.text.toString()))
                                            .setButton(
                                                LocalizationManager.getInstance()
                                                    .getTranslatedStringById(R.string.dialog_close),
                                                DialogInterface.BUTTON_POSITIVE)
                                            .setDelegate(NitroDialog.NitroDialogDelegate { dialog, which, _, _ ->
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    // Closing the success dialog also finishes the
                                                    // activity that NitroApplication reports as current,
                                                    // leaving the screen.
                                                    dialog.dismiss()
                                                    NitroApplication.getCurrentActivity()
                                                        .finish()
                                                }
                                            })
                                            .setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL)
                                            .show()
                                    } else {
                                        // something wrong has happened
                                        NitroDialogBuilder(context)
                                            .setTitle("")
                                            .setTitleSize(NitroApplication.getInstance()
                                                .getResources()
                                                .getInteger(R.integer.dialog_title_text_size)
                                                .toString() + "")
                                            .setMessage(Utils.getLocalizedString(this@RenderableEditTextMaterial.errorMessage))
                                            .setButton(
                                                LocalizationManager.getInstance()
                                                    .getTranslatedStringById(R.string.dialog_close),
                                                DialogInterface.BUTTON_POSITIVE)
                                            .setDelegate(NitroDialog.NitroDialogDelegate { dialog, which, _, _ ->
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    // Closing the failure dialog only dismisses it, so
                                                    // the user stays on the form and can submit again.
                                                    dialog.dismiss()
                                                }
                                            })
                                            .setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL)
                                            .show()
                                    }
                                    // Runs after either dialog is shown, so the spinner hides and
                                    // the button comes back in both outcomes.
                                    val progressBar =
                                        findViewById<ProgressBar>(R.id.pbLoader)
                                    progressBar.visibility = GONE
                                    val button = findViewById<DynamicButton>(R.id.btnSubmit)
                                    // The label is rebuilt from buttonSubmitText, not from the
                                    // text the button showed before it was blanked.
                                    button.text =
                                        Utils.getLocalizedString(buttonSubmitText)
                                    // Re-enabling the button allows another submission once this
                                    // response has been handled.
                                    button.isEnabled = true
                                }
                            }, parameters, SettingsManager.getInstance().getValueFromClientConfig(
                            "newsletterUrl"))
                }
            }
        }
    }
}
