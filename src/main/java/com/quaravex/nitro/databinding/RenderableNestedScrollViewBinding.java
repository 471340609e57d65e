/*
 * Inflates the renderable_nested_scroll_view resource and wraps its RenderableNestedScrollView
 * root. The layout has no required children, so bind only checks for null and casts the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableNestedScrollView;

public final class RenderableNestedScrollViewBinding {
  @NonNull
  private final RenderableNestedScrollView rootView;

  private RenderableNestedScrollViewBinding(@NonNull RenderableNestedScrollView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RenderableNestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableNestedScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableNestedScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching. The addView below attaches the view and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_nested_scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableNestedScrollViewBinding bind(@NonNull View rootView) {
    // Rejects null with a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view has any other type.
    return new RenderableNestedScrollViewBinding((RenderableNestedScrollView) rootView);
  }
}
