/*
 * Inflates the renderable_navigation_drawer resource and wraps its RenderableNavigationDrawer root
 * with two required children: a DynamicNavigationView and the android.R.id.empty text view. The
 * inflate overloads delegate to bind, which looks up each child through
 * MiscUtils.findChildViewById in a fixed order and stops at the first one that is null.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicNavigationView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableNavigationDrawer;

import app.version.MiscUtils;

public final class RenderableNavigationDrawerBinding {
  @NonNull
  private final RenderableNavigationDrawer rootView;

  @NonNull
  public final DynamicNavigationView dynamicNavigationView;

  @NonNull
  public final DynamicTextView empty;

  private RenderableNavigationDrawerBinding(@NonNull RenderableNavigationDrawer rootView,
      @NonNull DynamicNavigationView dynamicNavigationView, @NonNull DynamicTextView empty) {
    this.rootView = rootView;
    this.dynamicNavigationView = dynamicNavigationView;
    this.empty = empty;
  }

  @NonNull
  public RenderableNavigationDrawer getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens in the next step, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.renderable_navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableNavigationDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The navigation view is checked first. If both views are absent, the error names
      // dynamic_navigation_view.
      id = R.id.dynamic_navigation_view;
      DynamicNavigationView dynamicNavigationView = MiscUtils.findChildViewById(rootView, id);
      if (dynamicNavigationView == null) {
        break missingId;
      }

      // Example: the navigation view is found but this lookup returns null, so the block is left
      // with id equal to android.R.id.empty, and that is the name in the message.
      id = android.R.id.empty;
      DynamicTextView empty = MiscUtils.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RenderableNavigationDrawer.
      return new RenderableNavigationDrawerBinding((RenderableNavigationDrawer) rootView,
          dynamicNavigationView, empty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
