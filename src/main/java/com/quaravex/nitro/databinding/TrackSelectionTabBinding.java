/*
 * Binds a tab layout whose root is a ScrollView holding a single TrackSelectionView. inflate
 * creates the layout and calls bind, which finds that view by ID and fails with the resource name
 * if it is absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.quaravex.nitro.R;

public final class TrackSelectionTabBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Found among the ScrollView's descendants rather than taken from the root.
   */
  @NonNull
  public final TrackSelectionView trackSelectionView;

  private TrackSelectionTabBinding(@NonNull ScrollView rootView,
      @NonNull TrackSelectionView trackSelectionView) {
    this.rootView = rootView;
    this.trackSelectionView = trackSelectionView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackSelectionTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackSelectionTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done afterwards, so the returned view is the ScrollView root.
    View root = inflater.inflate(R.layout.track_selection_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackSelectionTabBinding bind(@NonNull View rootView) {
    int id;
    // The only lookup, so any failure names the track selection view.
    missingId: {
      id = R.id.track_selection_view;
      TrackSelectionView trackSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionView == null) {
        break missingId;
      }

      // This cast runs only after the lookup succeeds, so a wrong root type shows up as
      // ClassCastException rather than the missing-view error.
      return new TrackSelectionTabBinding((ScrollView) rootView, trackSelectionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
