/*
 * Binds the renderable_cell layout, a RenderableCellConstraintLayout root with one DynamicTextView
 * that uses the platform id android.R.id.empty. inflate creates the tree, and bind confirms that
 * child exists before wrapping it.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellConstraintLayout;

import app.version.MiscUtils;

public final class RenderableCellBinding {
  private final RenderableCellConstraintLayout rootView;

  public final DynamicTextView empty;

  private RenderableCellBinding(RenderableCellConstraintLayout rootView,
      DynamicTextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  public RenderableCellConstraintLayout getRoot() {
    return rootView;
  }

  public static RenderableCellBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // The id comes from the framework's R class, not the app's, so the child must carry the
      // platform empty id. If it is missing, the message names android:id/empty.
      id = android.R.id.empty;
      DynamicTextView empty = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // The root is cast only on success, after the child check.
      return new RenderableCellBinding((RenderableCellConstraintLayout) rootView, empty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
