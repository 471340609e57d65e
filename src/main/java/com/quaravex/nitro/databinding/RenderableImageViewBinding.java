/*
 * Binds the image view layout, whose root is itself the only view the binding exposes. inflate
 * inflates the resource and calls bind, which performs no child lookups and only casts the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableImageView;

public final class RenderableImageViewBinding implements ViewBinding {
  @NonNull
  private final RenderableImageView rootView;

  /**
   * Same object as rootView; bind fills both from the one cast.
   */
  @NonNull
  public final RenderableImageView rootElement;

  private RenderableImageViewBinding(@NonNull RenderableImageView rootView,
      @NonNull RenderableImageView rootElement) {
    this.rootView = rootView;
    this.rootElement = rootElement;
  }

  @Override
  @NonNull
  public RenderableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent because addView does the attaching.
    View root = inflater.inflate(R.layout.renderable_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableImageViewBinding bind(@NonNull View rootView) {
    // An explicit null check replaces id lookups, since no child view is required. A root that is
    // not a RenderableImageView throws ClassCastException below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RenderableImageView rootElement = (RenderableImageView) rootView;

    return new RenderableImageViewBinding((RenderableImageView) rootView, rootElement);
  }
}
