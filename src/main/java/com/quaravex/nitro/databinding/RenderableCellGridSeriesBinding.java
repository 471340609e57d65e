/*
 * Binds the renderable_cell_grid_series layout and exposes only its root, because no child views
 * are looked up. The root is typed and cast as RenderableCellGridVideo, so that layout's root must
 * be of that class.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCellGridVideo;

public final class RenderableCellGridSeriesBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridVideo rootView;

  private RenderableCellGridSeriesBinding(@NonNull RenderableCellGridVideo rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableCellGridVideo getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridSeriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridSeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false so bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.renderable_cell_grid_series, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridSeriesBinding bind(@NonNull View rootView) {
    // This explicit check throws a NullPointerException labelled rootView before the cast. There
    // is no missing-id path, because no other view is required.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is of any other type.
    return new RenderableCellGridSeriesBinding((RenderableCellGridVideo) rootView);
  }
}
