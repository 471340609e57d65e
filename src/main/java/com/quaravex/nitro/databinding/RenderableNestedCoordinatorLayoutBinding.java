/*
 * Inflates the renderable_nested_coordinator_layout resource and wraps its root, a
 * RenderableNestedCoordinatorLayout. The layout has no required children, so bind only checks for
 * null and casts the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableNestedCoordinatorLayout;

public final class RenderableNestedCoordinatorLayoutBinding {
  @NonNull
  private final RenderableNestedCoordinatorLayout rootView;

  private RenderableNestedCoordinatorLayoutBinding(
      @NonNull RenderableNestedCoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RenderableNestedCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableNestedCoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableNestedCoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it supply layout params. Attaching is done below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_nested_coordinator_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableNestedCoordinatorLayoutBinding bind(@NonNull View rootView) {
    // An explicit check, because the annotation alone does not stop a null argument at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the view is not a RenderableNestedCoordinatorLayout.
    return new RenderableNestedCoordinatorLayoutBinding((RenderableNestedCoordinatorLayout) rootView);
  }
}
