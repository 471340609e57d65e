/*
 * Binds the vertical subscription promo bar layout; its structure and lookup order match the
 * horizontal binding, but it inflates a different layout resource. bind finds button, description
 * and title by ID inside the root and stores the root cast to ConstraintLayout as both rootView
 * and parentLayout. Construction happens only through bind, and it fails at the first child not
 * found.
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

public final class SubscriptionPromoBarVerticalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicButton button;

  @NonNull
  public final DialogWebView description;

  /**
   * Same instance as rootView; it is cast from the root rather than looked up.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final DynamicTextView title;

  private SubscriptionPromoBarVerticalBinding(@NonNull ConstraintLayout rootView,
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
  public static SubscriptionPromoBarVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionPromoBarVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching so that the returned view is the item's root; parent only
    // provides layout params.
    View root = inflater.inflate(R.layout.subscription_promo_bar_vertical, parent, false);
    // A true attachToParent with a null parent makes the addView call fail.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionPromoBarVerticalBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, break leaves id set to the missing view's resource for the exception
    // below.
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

      // The root type is checked only by this cast, after button and description were found.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.title;
      DynamicTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SubscriptionPromoBarVerticalBinding((ConstraintLayout) rootView, button,
          description, parentLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
