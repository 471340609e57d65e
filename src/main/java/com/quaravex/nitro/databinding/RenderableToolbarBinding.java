/*
 * Binds a layout whose root is a RenderableToolbar, with no child lookups. bind null-checks and
 * casts the view and stores it as both the private rootView and the public toolbar field, so
 * callers reach the same toolbar either way.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableToolbar;

public final class RenderableToolbarBinding {
    @NonNull
    private final RenderableToolbar rootView;

    @NonNull
    public final RenderableToolbar toolbar;

    private RenderableToolbarBinding(@NonNull RenderableToolbar rootView,
            @NonNull RenderableToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableToolbarBinding bind(@NonNull View rootView) {
        // Null input throws NullPointerException naming rootView; a non-null view of another type
        // throws ClassCastException on the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        RenderableToolbar rootElement = (RenderableToolbar) rootView;
        return new RenderableToolbarBinding(rootElement, rootElement);
    }

    @NonNull
    public static RenderableToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated toolbar, not parent, reaches bind.
        View view = inflater.inflate(R.layout.renderable_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableToolbar getTypedRoot() {
        return rootView;
    }
}
