/*
 * Binds a box of three DynamicTextView children (description, subTitle and title) under a
 * RenderableTextViewsBox root. bind searches for them in that order and returns a binding only
 * when all three exist; otherwise the NullPointerException names the first missing id. inflate
 * builds the tree from R.layout.renderable_text_views_box and delegates to bind.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableTextViewsBox;

public final class RenderableTextViewsBoxBinding {
    @NonNull
    private final RenderableTextViewsBox rootView;

    /**
     * All three fields share one type, so only the ids used in bind decide which text view lands
     * in which field.
     */
    @NonNull
    public final DynamicTextView description;

    @NonNull
    public final DynamicTextView subTitle;

    @NonNull
    public final DynamicTextView title;

    private RenderableTextViewsBoxBinding(@NonNull RenderableTextViewsBox rootView,
            @NonNull DynamicTextView description, @NonNull DynamicTextView subTitle,
            @NonNull DynamicTextView title) {
        this.rootView = rootView;
        this.description = description;
        this.subTitle = subTitle;
        this.title = title;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableTextViewsBoxBinding bind(@NonNull View rootView) {
        // The first missing view breaks out to the error below.
        int id;
        // With description present but subTitle and title absent, the break happens at subTitle
        // and id keeps R.id.subTitle, so only that id is reported.
        missingId: {
            id = R.id.description;
            DynamicTextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.subTitle;
            DynamicTextView subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.title;
            DynamicTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root cast is the last step, so a root of the wrong type surfaces only when all
            // three children are found.
            return new RenderableTextViewsBoxBinding((RenderableTextViewsBox) rootView, description,
                    subTitle, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RenderableTextViewsBoxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableTextViewsBoxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. The addView below attaches the root when asked, and
        // bind always gets the inflated root.
        View view = inflater.inflate(R.layout.renderable_text_views_box, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableTextViewsBox getTypedRoot() {
        return rootView;
    }
}
