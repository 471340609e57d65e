/*
 * Combines a title, optional start and end icons and an edit text into one form field. It can be
 * filled from a data map through setData or set up in code through the chainable initField.
 * enableReactiveValidation stores a predicate and a localized message, and validate later reads
 * both to set or clear the edit text's error. The remaining methods read or write the text and
 * configure enabled state, alignment, the keyboard action and IME flags.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.localize
import com.quaravex.nitro.tools.setDynamicViewContent

class RenderableTextInputField @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : RenderableConstraintLayout(context, attrs, defStyleAttr) {

    override fun setData(data: HashMap<String, Any?>) {
        ViewTagHelper.applySections(this, data)

        val titleTv = findViewById<DynamicTextView>(R.id.textInputTitle)
        data.setDynamicViewContent(TITLE_TEXT_VIEW, titleTv)
        val startIv = findViewById<DynamicImageView>(R.id.textInputStartIv)
        data.setDynamicViewContent(START_IMAGE_VIEW, startIv)
        val endIv = findViewById<DynamicImageView>(R.id.textInputEndIv)
        data.setDynamicViewContent(END_IMAGE_VIEW, endIv)

        initEditTExt(data)
    }

    /**
     * Only inputType, hint and maxLength are copied into the map given to the edit text. Absent or
     * null values are skipped. The text value is localized before it is set.
     */
    private fun initEditTExt(data: HashMap<String, Any?>) {
        val editTextContent = HashMap<String, Any?>()
        data["inputType"]?.let { editTextContent["inputType"] = it }
        data["hint"]?.let { editTextContent["hint"] = it }
        data["maxLength"]?.let { editTextContent["maxLength"] = it }

        findViewById<DynamicEditText>(R.id.textInputEditText).setContent(
            editTextContent
        )
        data[TEXT]?.let {
            findViewById<DynamicEditText>(R.id.textInputEditText).setText(
                it.localize()
            )
        }
    }

    // Applies each given value to its view; null values leave the view as it is.
    fun initField(
        title: String? = null,
        hint: String? = null,
        inputType: Int? = null,
        maxLength: Int? = null,
        text: String? = null,
        startImage: String? = null,
        endImage: String? = null
    ): RenderableTextInputField {
        // The field is made visible even when every argument is null.
        visibility = View.VISIBLE
        title?.let { findViewById<DynamicTextView>(R.id.textInputTitle).setContent(it) }
        // The hint is localized, whereas the text is set exactly as given.
        hint?.let { findViewById<DynamicEditText>(R.id.textInputEditText).hint = it.localize() }
        inputType?.let {
            findViewById<DynamicEditText>(R.id.textInputEditText).inputType = it
        }
        text?.let { findViewById<DynamicEditText>(R.id.textInputEditText).setText(it) }

        // Set images if they are provided
        startImage?.let { findViewById<DynamicImageView>(R.id.textInputStartIv).setContent(it) }
        endImage?.let { findViewById<DynamicImageView>(R.id.textInputEndIv).setContent(it) }

        // This replaces all existing input filters with a single length filter.
        maxLength?.let {
            findViewById<DynamicEditText>(R.id.textInputEditText).filters =
                arrayOf(InputFilter.LengthFilter(maxLength))
        }
        return this
    }

    fun isEditable(
        isEditable: Boolean
    ) {
        findViewById<DynamicEditText>(R.id.textInputEditText).isEnabled = isEditable
    }



    private var validationFunction: ((String) -> Boolean)? = null
    private var errorMessage: String? = null

    fun enableReactiveValidation(errorMessage: String, isValid: (String) -> Boolean) {
        validationFunction = isValid
        this.errorMessage = errorMessage.localize()
    }

    /**
     * Without a validator the field counts as valid and any error is cleared. With isValid = {
     * it.length >= 3 }, the text "ab" returns false and shows the stored message.
     */
    fun validate(): Boolean {
        val value = getTextValue()
        val isValid = validationFunction?.invoke(value) ?: true
        findViewById<DynamicEditText>(R.id.textInputEditText).error =
            if (isValid) null else errorMessage
        return isValid
    }

    fun getTextValue(): String = findViewById<DynamicEditText>(R.id.textInputEditText).text.toString()

    fun setTextValue(value: String) {
        findViewById<DynamicEditText>(R.id.textInputEditText).setText(value)
    }

    fun setKeyboardActionListener(listener: (View, Int, KeyEvent?) -> Boolean) {
        val editText = findViewById<DynamicEditText>(R.id.textInputEditText)
            editText?.setOnEditorActionListener(listener)
    }

    fun setFieldTextAlignment(alignment: Int) {
        val editText = findViewById<DynamicEditText>(R.id.textInputEditText)
        editText.textAlignment = alignment
    }

    /**
     * Starting from 0 discards earlier imeOptions. For example, passing IME_ACTION_DONE yields
     * DONE | NO_EXTRACT_UI | NO_FULLSCREEN, so the keyboard never opens in fullscreen extract
     * mode.
     */
    fun setIMEOptions(changeableFlag: Int) {
        val editText = findViewById<DynamicEditText>(R.id.textInputEditText)
        var imeOptionsFlags = 0
        imeOptionsFlags = imeOptionsFlags or changeableFlag

        val noFullscreenFlags = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        imeOptionsFlags = imeOptionsFlags or noFullscreenFlags
        editText.imeOptions = imeOptionsFlags
    }



    /**
     * Data-map keys read by setData for the title, icons and initial text.
     */
    companion object {
        @Deprecated("Use `initField` instead")
        const val START_IMAGE_VIEW = "startImageView"
        @Deprecated("Use `initField` instead")
        const val END_IMAGE_VIEW = "endImageView"
        @Deprecated("Use `initField` instead")
        const val TITLE_TEXT_VIEW = "titleTextView"
        @Deprecated("Use `initField` instead")
        const val TEXT = "text"
    }
}
