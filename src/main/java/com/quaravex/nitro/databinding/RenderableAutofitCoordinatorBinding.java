/*
 * Wraps the renderable_autofit_coordinator layout, whose only bound view is its
 * RenderableAutofitCoordinatorLayout root. inflate creates the view, and bind checks it for null
 * and casts it. No children are looked up, so nothing beyond the root's type is checked.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableAutofitCoordinatorLayout;

public final class RenderableAutofitCoordinatorBinding implements ViewBinding {
  @NonNull
  private final RenderableAutofitCoordinatorLayout rootView;

  private RenderableAutofitCoordinatorBinding(@NonNull RenderableAutofitCoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableAutofitCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableAutofitCoordinatorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableAutofitCoordinatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.renderable_autofit_coordinator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableAutofitCoordinatorBinding bind(@NonNull View rootView) {
    // Fails at once with the message rootView when given null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for any other root class.
    return new RenderableAutofitCoordinatorBinding((RenderableAutofitCoordinatorLayout) rootView);
  }
}
