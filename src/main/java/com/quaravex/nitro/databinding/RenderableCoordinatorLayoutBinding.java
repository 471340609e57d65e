/*
 * Wraps the renderable_coordinator_layout layout, whose root is a RenderableCoordinatorLayout and
 * which exposes no child views. Inflation goes through the three-argument inflate, which ends in
 * bind, and bind only checks and casts the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCoordinatorLayout;

public final class RenderableCoordinatorLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableCoordinatorLayout rootView;

  private RenderableCoordinatorLayoutBinding(@NonNull RenderableCoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's own root; parent only
    // contributes LayoutParams.
    View root = inflater.inflate(R.layout.renderable_coordinator_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCoordinatorLayoutBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null at run time, so the null root is rejected here by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException.
    return new RenderableCoordinatorLayoutBinding((RenderableCoordinatorLayout) rootView);
  }
}
