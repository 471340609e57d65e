/*
 * Binds a layout whose root is itself a RenderableSeparator and has no child views to look up, so
 * binding reduces to a null check and a cast. Both inflate overloads go through bind, and getRoot
 * and getTypedRoot return the same stored root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableSeparator;

public final class RenderableSeparatorViewBinding {
    @NonNull
    private final RenderableSeparator rootView;

    private RenderableSeparatorViewBinding(@NonNull RenderableSeparator rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableSeparatorViewBinding bind(@NonNull View rootView) {
        // Rejects a null view with a NullPointerException whose message is only the parameter
        // name, before the cast can run.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the view is of any other type.
        RenderableSeparator rootElement = (RenderableSeparator) rootView;
        return new RenderableSeparatorViewBinding(rootElement);
    }

    @NonNull
    public static RenderableSeparatorViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableSeparatorViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(R.layout.renderable_separator_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableSeparator getTypedRoot() {
        return rootView;
    }
}
