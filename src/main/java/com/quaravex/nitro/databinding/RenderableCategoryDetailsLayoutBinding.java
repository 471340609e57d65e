/*
 * Wraps the renderable_category_details_layout root, a RenderableFrameLayout, with no child views
 * bound. inflate creates it, and bind only null-checks and casts it.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableFrameLayout;

public final class RenderableCategoryDetailsLayoutBinding {
  private final RenderableFrameLayout rootView;

  private RenderableCategoryDetailsLayoutBinding(RenderableFrameLayout rootView) {
    this.rootView = rootView;
  }

  public RenderableFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Parentless form: the root is neither attached nor given layout params from a parent.
   */
  public static RenderableCategoryDetailsLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCategoryDetailsLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_category_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCategoryDetailsLayoutBinding bind(View rootView) {
    // No child lookup can fail here, so null is caught explicitly and reported with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RenderableCategoryDetailsLayoutBinding((RenderableFrameLayout) rootView);
  }
}
