/*
 * Binds the renderable_frame_layout resource, whose RenderableFrameLayout root must contain a
 * DynamicTextView under the platform id android.R.id.empty. inflate inflates it with the
 * inflater's attach flag off and calls bind. bind returns a holder only when that view is found
 * and otherwise throws a NullPointerException with the id's resource name.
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

public final class RenderableFrameLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableFrameLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  /**
   * Reached only from bind after the lookup succeeded.
   */
  private RenderableFrameLayoutBinding(@NonNull RenderableFrameLayout rootView,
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
  public static RenderableFrameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableFrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since the view is attached by addView rather
    // than by the inflater.
    View root = inflater.inflate(R.layout.renderable_frame_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableFrameLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.empty;
      // A view of another class under this id throws ClassCastException; a null result goes to the
      // error path.
      DynamicTextView empty = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (empty == null) {
        break missingId;
      }

      return new RenderableFrameLayoutBinding((RenderableFrameLayout) rootView, empty);
    }
    // id still holds android.R.id.empty here, the only id this method checks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
