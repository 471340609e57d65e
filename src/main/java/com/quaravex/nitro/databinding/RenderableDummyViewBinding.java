/*
 * Wraps the renderable_dummy_view layout, whose root is a RenderableDummyView and which has no
 * child views to expose. The inflate overloads build the view and pass it to bind, which only
 * null-checks and casts it.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableDummyView;

public final class RenderableDummyViewBinding implements ViewBinding {
  @NonNull
  private final RenderableDummyView rootView;

  private RenderableDummyViewBinding(@NonNull RenderableDummyView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableDummyView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableDummyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableDummyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the layout root, not parent.
    View root = inflater.inflate(R.layout.renderable_dummy_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableDummyViewBinding bind(@NonNull View rootView) {
    // A null root is rejected here because the @NonNull annotation is not checked at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a RenderableDummyView throws ClassCastException.
    return new RenderableDummyViewBinding((RenderableDummyView) rootView);
  }
}
