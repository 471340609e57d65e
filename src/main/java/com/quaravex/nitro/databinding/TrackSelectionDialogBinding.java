/*
 * Binds the track selection dialog layout, exposing a save button, tab layout, view pager and
 * title, with the root ConstraintLayout exposed again as trackSelectionDialogViewRoot. inflate
 * creates the layout and calls bind, which looks up the four children by ID in a fixed order and
 * builds the binding only when all are found. The first ID not found stops bind with a
 * NullPointerException naming that resource.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;

public final class TrackSelectionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicButton trackSelectionDialogSaveButton;

  @NonNull
  public final TabLayout trackSelectionDialogTabLayout;

  @NonNull
  public final ViewPager trackSelectionDialogViewPager;

  /**
   * Not found by ID; bind fills it with the root cast, so it is the object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout trackSelectionDialogViewRoot;

  @NonNull
  public final TextView trackSelectionDialogViewTitle;

  private TrackSelectionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicButton trackSelectionDialogSaveButton,
      @NonNull TabLayout trackSelectionDialogTabLayout,
      @NonNull ViewPager trackSelectionDialogViewPager,
      @NonNull ConstraintLayout trackSelectionDialogViewRoot,
      @NonNull TextView trackSelectionDialogViewTitle) {
    this.rootView = rootView;
    this.trackSelectionDialogSaveButton = trackSelectionDialogSaveButton;
    this.trackSelectionDialogTabLayout = trackSelectionDialogTabLayout;
    this.trackSelectionDialogViewPager = trackSelectionDialogViewPager;
    this.trackSelectionDialogViewRoot = trackSelectionDialogViewRoot;
    this.trackSelectionDialogViewTitle = trackSelectionDialogViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the dialog's root, not parent.
    View root = inflater.inflate(R.layout.track_selection_dialog, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackSelectionDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding exactly the ID that failed.
    missingId: {
      id = R.id.track_selection_dialog_save_button;
      DynamicButton trackSelectionDialogSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogSaveButton == null) {
        break missingId;
      }

      id = R.id.track_selection_dialog_tab_layout;
      TabLayout trackSelectionDialogTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogTabLayout == null) {
        break missingId;
      }

      id = R.id.track_selection_dialog_view_pager;
      ViewPager trackSelectionDialogViewPager = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogViewPager == null) {
        break missingId;
      }

      // Because this cast comes after three lookups, a missing save button, tab layout or pager is
      // reported before a wrong root type shows up as ClassCastException.
      ConstraintLayout trackSelectionDialogViewRoot = (ConstraintLayout) rootView;

      id = R.id.track_selection_dialog_view_title;
      TextView trackSelectionDialogViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogViewTitle == null) {
        break missingId;
      }

      // Root and trackSelectionDialogViewRoot are the same object, cast twice.
      return new TrackSelectionDialogBinding((ConstraintLayout) rootView,
          trackSelectionDialogSaveButton, trackSelectionDialogTabLayout,
          trackSelectionDialogViewPager, trackSelectionDialogViewRoot, trackSelectionDialogViewTitle);
    }
    // For example, a missing title yields "Missing required view with ID:
    // com.quaravex.nitro:id/track_selection_dialog_view_title".
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers that inflate this dialog get no compile-time warning about it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
