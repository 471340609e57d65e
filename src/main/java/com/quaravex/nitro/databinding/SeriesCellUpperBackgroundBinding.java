/*
 * Binds the series_cell_upper_background layout, a FrameLayout root with one required Guideline
 * child, horizontalGuideline. Inflate inflates the layout detached, adds it to the parent when
 * asked and calls bind. Bind looks up the guideline, throws a NullPointerException naming the id
 * if it is absent, and otherwise casts the root to FrameLayout.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.quaravex.nitro.R;

import app.version.MiscUtils;

public final class SeriesCellUpperBackgroundBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Guideline horizontalGuideline;

  private SeriesCellUpperBackgroundBinding(@NonNull FrameLayout rootView,
      @NonNull Guideline horizontalGuideline) {
    this.rootView = rootView;
    this.horizontalGuideline = horizontalGuideline;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesCellUpperBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeriesCellUpperBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the layout resource differs from SeriesCellLowerBackgroundBinding; both bind the same
    // horizontalGuideline id. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.series_cell_upper_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesCellUpperBackgroundBinding bind(@NonNull View rootView) {
    // The id of the missing view is reported in the exception below.
    int id;
    // Only one lookup can fail, so id is always R.id.horizontalGuideline when the exception
    // message is built.
    missingId: {
      id = R.id.horizontalGuideline;
      Guideline horizontalGuideline = (Guideline) MiscUtils.findChildViewById(rootView, id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      // The FrameLayout cast runs last, after the guideline was found; a root of another type
      // throws ClassCastException here.
      return new SeriesCellUpperBackgroundBinding((FrameLayout) rootView, horizontalGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
