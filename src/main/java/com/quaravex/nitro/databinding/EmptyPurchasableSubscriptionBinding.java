/*
 * Binds the empty_purchasable_subscription layout and exposes its DynamicTextView description and
 * ImageView image next to the ConstraintLayout root. inflate builds the view tree and hands it to
 * bind. bind looks up each child by id in a fixed order and throws on the first one that is
 * absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;

public final class EmptyPurchasableSubscriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final ImageView image;

  private EmptyPurchasableSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicTextView description, @NonNull ImageView image) {
    this.rootView = rootView;
    this.description = description;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyPurchasableSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyPurchasableSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation, not by the inflater. A true value needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.empty_purchasable_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyPurchasableSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    // description is looked up first, then image. If both are missing, the error names
    // description, because the break happens at the first failure.
    missingId: {
      id = R.id.description;
      DynamicTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The binding holds references to the inflated views, so changes made through its fields act
      // on the live layout.
      return new EmptyPurchasableSubscriptionBinding((ConstraintLayout) rootView, description,
          image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
