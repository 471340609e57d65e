/*
 * Binds a promo bar layout whose root is a RenderableSubscriptionPromoBar holding one required
 * ViewStub. bind first finds the stub among the root's descendants and then casts the root, so a
 * missing stub is reported before a root type mismatch. The root is stored twice, as the private
 * rootView and as the public subscriptionPromoBarRoot, and both refer to the same object.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar;

public final class RenderableSubscriptionPromoBarBinding {
    @NonNull
    private final RenderableSubscriptionPromoBar rootView;

    /**
     * Once the stub is inflated it removes itself from its parent, so this reference then points
     * to a view that is no longer in the hierarchy.
     */
    @NonNull
    public final ViewStub simpleViewStub;

    @NonNull
    public final RenderableSubscriptionPromoBar subscriptionPromoBarRoot;

    private RenderableSubscriptionPromoBarBinding(@NonNull RenderableSubscriptionPromoBar rootView,
            @NonNull ViewStub simpleViewStub,
            @NonNull RenderableSubscriptionPromoBar subscriptionPromoBarRoot) {
        this.rootView = rootView;
        this.simpleViewStub = simpleViewStub;
        this.subscriptionPromoBarRoot = subscriptionPromoBarRoot;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableSubscriptionPromoBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.simpleViewStub;
            ViewStub simpleViewStub = ViewBindings.findChildViewById(rootView, id);
            if (simpleViewStub == null) {
                break missingId;
            }

            RenderableSubscriptionPromoBar subscriptionPromoBarRoot = (RenderableSubscriptionPromoBar) rootView;

            return new RenderableSubscriptionPromoBarBinding((RenderableSubscriptionPromoBar) rootView,
                    simpleViewStub, subscriptionPromoBarRoot);
        }
        // Reached only through the break, when id still equals R.id.simpleViewStub, so the message
        // names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RenderableSubscriptionPromoBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableSubscriptionPromoBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params from the parent;
        // the addView below attaches it only if requested.
        View view = inflater.inflate(R.layout.renderable_subscription_promo_bar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableSubscriptionPromoBar getTypedRoot() {
        return rootView;
    }
}
