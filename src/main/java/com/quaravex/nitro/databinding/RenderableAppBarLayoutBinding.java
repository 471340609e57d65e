/*
 * Wraps the renderable_app_bar_layout layout, whose only bound view is a RenderableAppBarLayout
 * root, exposed both through getRoot and as appBar. There are no child lookups, so bind only
 * checks for null and casts.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableAppBarLayout;

public final class RenderableAppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableAppBarLayout rootView;

  /**
   * Same object as rootView, assigned from the cast root in bind.
   */
  @NonNull
  public final RenderableAppBarLayout appBar;

  private RenderableAppBarLayoutBinding(@NonNull RenderableAppBarLayout rootView,
      @NonNull RenderableAppBarLayout appBar) {
    this.rootView = rootView;
    this.appBar = appBar;
  }

  @Override
  @NonNull
  public RenderableAppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableAppBarLayoutBinding bind(@NonNull View rootView) {
    // The explicit check throws NullPointerException with the message rootView as soon as null is
    // passed.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any other type.
    RenderableAppBarLayout appBar = (RenderableAppBarLayout) rootView;

    return new RenderableAppBarLayoutBinding((RenderableAppBarLayout) rootView, appBar);
  }
}
