/*
 * Wraps the horizontal subscription promo bar layout, giving typed access to its button, web-view
 * description and title. inflate creates the layout and passes its root to bind, which looks the
 * children up by ID in the order button, description, title. The root must be a ConstraintLayout,
 * and parentLayout is that same root. A missing child stops bind with an exception that names its
 * resource.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;

public final class SubscriptionPromoBarHorizontalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicButton button;

  @NonNull
  public final DialogWebView description;

  /**
   * Holds the root itself, not a view found by ID, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final DynamicTextView title;

  private SubscriptionPromoBarHorizontalBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicButton button, @NonNull DialogWebView description,
      @NonNull ConstraintLayout parentLayout, @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.button = button;
    this.description = description;
    this.parentLayout = parentLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionPromoBarHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionPromoBarHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below so that bind gets the inflated root rather than parent.
    View root = inflater.inflate(R.layout.subscription_promo_bar_horizontal, parent, false);
    // Needs a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionPromoBarHorizontalBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the ID of the lookup that failed, so the exception message names the first missing
    // child.
    missingId: {
      id = R.id.button;
      DynamicButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.description;
      DialogWebView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // If description was found but the root is not a ConstraintLayout, this cast throws
      // ClassCastException before title is looked up.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.title;
      DynamicTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SubscriptionPromoBarHorizontalBinding((ConstraintLayout) rootView, button,
          description, parentLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
