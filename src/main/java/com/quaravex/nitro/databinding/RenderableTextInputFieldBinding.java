/*
 * Binds the text input field layout, whose RenderableTextInputField root contains an edit text,
 * two image views and a title text view. bind finds the four children by id in that order and, if
 * all are present, casts the root and builds the binding; the first absent child aborts with a
 * NullPointerException naming its id. The inflate overloads build the view tree and delegate to
 * bind.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicEditText;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableTextInputField;

public final class RenderableTextInputFieldBinding {
    @NonNull
    private final RenderableTextInputField rootView;

    @NonNull
    public final DynamicEditText textInputEditText;

    /**
     * The start and end images share a type, so only their ids keep them apart. Swapping the ids
     * in the layout would swap these two fields without any error.
     */
    @NonNull
    public final DynamicImageView textInputEndIv;

    @NonNull
    public final DynamicImageView textInputStartIv;

    @NonNull
    public final DynamicTextView textInputTitle;

    private RenderableTextInputFieldBinding(@NonNull RenderableTextInputField rootView,
            @NonNull DynamicEditText textInputEditText, @NonNull DynamicImageView textInputEndIv,
            @NonNull DynamicImageView textInputStartIv, @NonNull DynamicTextView textInputTitle) {
        this.rootView = rootView;
        this.textInputEditText = textInputEditText;
        this.textInputEndIv = textInputEndIv;
        this.textInputStartIv = textInputStartIv;
        this.textInputTitle = textInputTitle;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableTextInputFieldBinding bind(@NonNull View rootView) {
        // The first missing view breaks out to the error below.
        int id;
        // Lookup order fixes which id is reported when several are absent: with the edit text and
        // the start image both missing, the message names textInputEditText.
        missingId: {
            id = R.id.textInputEditText;
            DynamicEditText textInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (textInputEditText == null) {
                break missingId;
            }

            id = R.id.textInputEndIv;
            DynamicImageView textInputEndIv = ViewBindings.findChildViewById(rootView, id);
            if (textInputEndIv == null) {
                break missingId;
            }

            id = R.id.textInputStartIv;
            DynamicImageView textInputStartIv = ViewBindings.findChildViewById(rootView, id);
            if (textInputStartIv == null) {
                break missingId;
            }

            id = R.id.textInputTitle;
            DynamicTextView textInputTitle = ViewBindings.findChildViewById(rootView, id);
            if (textInputTitle == null) {
                break missingId;
            }

            // The cast comes after the lookups, so it runs only when all four children exist.
            return new RenderableTextInputFieldBinding((RenderableTextInputField) rootView,
                    textInputEditText, textInputEndIv, textInputStartIv, textInputTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RenderableTextInputFieldBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is not attached and gets no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableTextInputFieldBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Keeping attachToRoot false makes inflate return the new root, not parent, which bind
        // requires.
        View view = inflater.inflate(R.layout.renderable_text_input_field, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableTextInputField getTypedRoot() {
        return rootView;
    }
}
