/*
 * Binds the renderable_cell_my_subscriptions layout, whose only required child is a LinearLayout
 * found by the subscriptions_layout id. bind stores that child next to the root, cast to
 * RenderableCellMySubscriptions, and the inflate overloads create the layout and route it through
 * bind.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCellMySubscriptions;

import app.version.MiscUtils;

public final class RenderableCellMySubscriptionsBinding {
  public final LinearLayout subscriptionsLayout;

  private final RenderableCellMySubscriptions rootView;

  private RenderableCellMySubscriptionsBinding(RenderableCellMySubscriptions rootView,
      LinearLayout subscriptionsLayout) {
    this.rootView = rootView;
    this.subscriptionsLayout = subscriptionsLayout;
  }

  @NonNull
  public static RenderableCellMySubscriptionsBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // With a single lookup, the labeled block still does its job: a null result skips the
    // constructor and falls through to the exception that names subscriptions_layout.
    missingId: {
      id = R.id.subscriptions_layout;
      LinearLayout subscriptionsLayout = MiscUtils.findViewInChildren(view, id);
      if (subscriptionsLayout == null) {
        break missingId;
      }

      return new RenderableCellMySubscriptionsBinding((RenderableCellMySubscriptions) view,
          subscriptionsLayout);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellMySubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no container from which to derive the root's layout params.
    // Passing false for attachToParent keeps addView from ever being called on that null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellMySubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_my_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellMySubscriptions getRootView() {
    return rootView;
  }

}
