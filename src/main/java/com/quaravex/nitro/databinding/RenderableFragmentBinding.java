/*
 * Binds the renderable fragment layout: a RenderableFrameLayout root holding one DynamicTextView
 * registered under the platform id android.R.id.empty. inflate inflates the layout detached and
 * passes the root to bind, which finds that text view and either returns a binding holding both
 * references or throws a NullPointerException naming the id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableFrameLayout;

import app.version.MiscUtils;

public final class RenderableFragmentBinding implements ViewBinding {
  @NonNull
  private final RenderableFrameLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  /**
   * Only bind calls this, once the lookup has returned a view.
   */
  private RenderableFragmentBinding(@NonNull RenderableFrameLayout rootView,
      @NonNull DynamicTextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public RenderableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent lends only layout params; attachToParent true needs a non-null parent because addView
    // does the attaching.
    View root = inflater.inflate(R.layout.renderable_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the platform's android.R rather than the app's R, so the layout must declare
      // the view with @android:id/empty.
      id = android.R.id.empty;
      DynamicTextView empty = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // ClassCastException here if the root is not a RenderableFrameLayout.
      return new RenderableFragmentBinding((RenderableFrameLayout) rootView, empty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
