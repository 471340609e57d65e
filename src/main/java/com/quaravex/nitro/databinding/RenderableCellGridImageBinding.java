/*
 * Binds a grid image cell made of a gradient view, an image and a title text, all taken from the
 * renderable_cell_grid_image layout. Callers can inflate the layout here or pass an already
 * inflated root to bind, and both paths end in the same lookup sequence. The binding keeps the
 * root and its three child references fixed for its lifetime.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicDummyView;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellGridImage;

import app.version.MiscUtils;

public final class RenderableCellGridImageBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridImage rootView;

  @NonNull
  public final DynamicDummyView gradient;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableCellGridImageBinding(@NonNull RenderableCellGridImage rootView,
      @NonNull DynamicDummyView gradient, @NonNull DynamicImageView imageView,
      @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.gradient = gradient;
    this.imageView = imageView;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableCellGridImage getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the returned root has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so that bind gets the inflated root, not the parent; attaching
    // happens afterwards only when requested.
    View root = inflater.inflate(R.layout.renderable_cell_grid_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridImageBinding bind(@NonNull View rootView) {
    int id;
    // gradient is checked first, so a layout missing both gradient and image_view reports
    // gradient.
    missingId: {
      id = R.id.gradient;
      // The cast assumes the view with this id is a DynamicDummyView. A view of another type under
      // the same id throws ClassCastException instead of being reported as missing.
      DynamicDummyView gradient = (DynamicDummyView) MiscUtils.findViewInChildren(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root must be a RenderableCellGridImage, or this cast throws.
      return new RenderableCellGridImageBinding((RenderableCellGridImage) rootView, gradient,
          imageView, textViewTitle);
    }
    // Only a break reaches this line, and id then names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
