/*
 * Binds a layout made of a single RenderableTextView root with no children to look up. bind
 * null-checks and casts the view, then stores it in both rootView and the public rootElement, so
 * the two fields and getRoot all return the same object.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableTextView;

public final class RenderableTextViewBinding {
    @NonNull
    private final RenderableTextView rootView;

    @NonNull
    public final RenderableTextView rootElement;

    private RenderableTextViewBinding(@NonNull RenderableTextView rootView,
            @NonNull RenderableTextView rootElement) {
        this.rootView = rootView;
        this.rootElement = rootElement;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableTextViewBinding bind(@NonNull View rootView) {
        // The explicit check throws NullPointerException with the message rootView before the cast
        // is attempted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        RenderableTextView rootElement = (RenderableTextView) rootView;
        return new RenderableTextViewBinding(rootElement, rootElement);
    }

    @NonNull
    public static RenderableTextViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableTextViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the text view itself, which the cast in bind
        // requires.
        View view = inflater.inflate(R.layout.renderable_text_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableTextView getTypedRoot() {
        return rootView;
    }
}
