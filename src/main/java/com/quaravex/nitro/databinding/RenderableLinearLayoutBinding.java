/*
 * Inflates the renderable_linear_layout resource and pairs its RenderableLinearLayout root with
 * the child text view that has the platform id android.R.id.empty. Both inflate overloads end in
 * bind. If the child is missing, bind throws a NullPointerException that names the resource.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableLinearLayout;

import app.version.MiscUtils;

public final class RenderableLinearLayoutBinding {
  @NonNull
  private final RenderableLinearLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  private RenderableLinearLayoutBinding(@NonNull RenderableLinearLayout rootView,
      @NonNull DynamicTextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @NonNull
  public RenderableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableLinearLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableLinearLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can still build layout params
    // for it, and attaching is done separately below. With attachToParent true, a non-null parent
    // is required.
    View root = inflater.inflate(R.layout.renderable_linear_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableLinearLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = android.R.id.empty;
      DynamicTextView empty = MiscUtils.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      return new RenderableLinearLayoutBinding((RenderableLinearLayout) rootView, empty);
    }
    // This line is reached only after a null lookup, so id still holds the missing view's id, and
    // getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
