/*
 * Casts a view to RenderableTextInputField, throwing ClassCastException otherwise.
 */
package com.quaravex.nitro.templates

import android.view.View

fun View.asInputField(): RenderableTextInputField = this as RenderableTextInputField
