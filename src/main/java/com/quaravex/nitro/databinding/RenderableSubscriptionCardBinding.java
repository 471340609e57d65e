/*
 * Binds the subscription card layout: inflate reads R.layout.renderable_subscription_card and
 * hands the result to bind, which looks up seven required descendants by id and stores them in
 * public final fields alongside the root. Lookups run in a fixed order, and the first missing one
 * ends binding with a NullPointerException naming that id, so a binding either holds every view or
 * is never built. The root is cast to RenderableSubscriptionCard only once all lookups succeed.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableSubscriptionCard;

public final class RenderableSubscriptionCardBinding {
    @NonNull
    private final RenderableSubscriptionCard rootView;

    @NonNull
    public final DynamicButton subscribeButtonView;

    @NonNull
    public final DynamicImageView subscriptionBackgroundImageView;

    @NonNull
    public final CardView subscriptionCardView;

    @NonNull
    public final DynamicTextView subscriptionDescriptionTextView;

    @NonNull
    public final DynamicTextView subscriptionPriceTextView;

    /**
     * Typed as plain View, so the layout may use any view class for this id.
     */
    @NonNull
    public final View subscriptionShadowView;

    @NonNull
    public final Guideline subscriptionViewShadowGuideline;

    private RenderableSubscriptionCardBinding(@NonNull RenderableSubscriptionCard rootView,
            @NonNull DynamicButton subscribeButtonView,
            @NonNull DynamicImageView subscriptionBackgroundImageView,
            @NonNull CardView subscriptionCardView,
            @NonNull DynamicTextView subscriptionDescriptionTextView,
            @NonNull DynamicTextView subscriptionPriceTextView,
            @NonNull View subscriptionShadowView,
            @NonNull Guideline subscriptionViewShadowGuideline) {
        this.rootView = rootView;
        this.subscribeButtonView = subscribeButtonView;
        this.subscriptionBackgroundImageView = subscriptionBackgroundImageView;
        this.subscriptionCardView = subscriptionCardView;
        this.subscriptionDescriptionTextView = subscriptionDescriptionTextView;
        this.subscriptionPriceTextView = subscriptionPriceTextView;
        this.subscriptionShadowView = subscriptionShadowView;
        this.subscriptionViewShadowGuideline = subscriptionViewShadowGuideline;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableSubscriptionCardBinding bind(@NonNull View rootView) {
        // The first missing view breaks out to the error below.
        int id;
        // id is declared outside the labeled block and reassigned before each lookup, so after a
        // break it still holds the id that failed. The block ends only by the return or by a
        // break.
        missingId: {
            id = R.id.subscribe_button_view;
            // findChildViewById searches the root's descendants and returns null when the id is
            // absent there, which routes to the error instead of a later failure on field access.
            DynamicButton subscribeButtonView = ViewBindings.findChildViewById(rootView, id);
            if (subscribeButtonView == null) {
                break missingId;
            }

            id = R.id.subscription_background_image_view;
            DynamicImageView subscriptionBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionBackgroundImageView == null) {
                break missingId;
            }

            id = R.id.subscription_card_view;
            CardView subscriptionCardView = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionCardView == null) {
                break missingId;
            }

            id = R.id.subscription_description_text_view;
            DynamicTextView subscriptionDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionDescriptionTextView == null) {
                break missingId;
            }

            id = R.id.subscription_price_text_view;
            DynamicTextView subscriptionPriceTextView = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionPriceTextView == null) {
                break missingId;
            }

            id = R.id.subscription_shadow_view;
            View subscriptionShadowView = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionShadowView == null) {
                break missingId;
            }

            id = R.id.subscription_view_shadow_guideline;
            Guideline subscriptionViewShadowGuideline = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionViewShadowGuideline == null) {
                break missingId;
            }

            // The root cast happens only after all seven lookups, so a root of the wrong type that
            // also lacks a child reports the missing id, not a ClassCastException.
            return new RenderableSubscriptionCardBinding((RenderableSubscriptionCard) rootView,
                    subscribeButtonView, subscriptionBackgroundImageView, subscriptionCardView,
                    subscriptionDescriptionTextView, subscriptionPriceTextView, subscriptionShadowView,
                    subscriptionViewShadowGuideline);
        }
        // getResourceName turns the failing id into package:type/entry form. For example, if the
        // card view is absent after the button and background image were found, id is
        // R.id.subscription_card_view and the message ends in :id/subscription_card_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RenderableSubscriptionCardBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableSubscriptionCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the parent supply the root's layout params
        // without adding the root to it. The explicit addView then attaches the root only when the
        // caller asks.
        View view = inflater.inflate(R.layout.renderable_subscription_card, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableSubscriptionCard getTypedRoot() {
        return rootView;
    }
}
