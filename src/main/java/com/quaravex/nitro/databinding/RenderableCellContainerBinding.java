/*
 * Binds the renderable_cell_container layout, whose RenderableCellConstraintLayout root holds a
 * DynamicTextView with the platform id android.R.id.empty. bind checks for that child first and
 * only then casts the root. It keeps the root both as rootView and as the public rootElement
 * field.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellConstraintLayout;

import app.version.MiscUtils;

public final class RenderableCellContainerBinding {
  private final RenderableCellConstraintLayout rootView;

  public final DynamicTextView empty;

  /**
   * Same object as rootView; unlike the private field, callers can read it directly.
   */
  public final RenderableCellConstraintLayout rootElement;

  private RenderableCellContainerBinding(RenderableCellConstraintLayout rootView,
      DynamicTextView empty, RenderableCellConstraintLayout rootElement) {
    this.rootView = rootView;
    this.empty = empty;
    this.rootElement = rootElement;
  }

  public RenderableCellConstraintLayout getRoot() {
    return rootView;
  }

  public static RenderableCellContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellContainerBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // This is a framework id rather than an app id, so on failure the error message names
      // android:id/empty.
      id = android.R.id.empty;
      DynamicTextView empty = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // The cast comes after the empty check, so a wrong root class throws ClassCastException only
      // when the child is present. The constructor call below casts the same object again.
      RenderableCellConstraintLayout rootElement = (RenderableCellConstraintLayout) rootView;

      return new RenderableCellContainerBinding((RenderableCellConstraintLayout) rootView, empty,
          rootElement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
