/*
 * Inflates the renderable_search_result_layout resource, whose root is a
 * RenderableConstraintLayout. It exposes the back button, a frame container, a guideline, a
 * CustomSearchView, and the root again as parentLayout. bind looks up the four children by id in a
 * fixed order. The root cast sits between the guideline and search view lookups, so a failure
 * surfaces either as a NullPointerException naming the missing id or as a ClassCastException.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomSearchView;
import com.quaravex.nitro.templates.RenderableConstraintLayout;
import com.quaravex.nitro.templates.RenderableFrameLayout;

import app.version.MiscUtils;

public final class RenderableSearchResultLayoutBinding {
  @NonNull
  private final RenderableConstraintLayout rootView;

  /**
   * A platform ImageButton, unlike the renderable template types of the other fields.
   */
  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final RenderableFrameLayout container;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RenderableConstraintLayout parentLayout;

  @NonNull
  public final CustomSearchView searchView;

  private RenderableSearchResultLayoutBinding(@NonNull RenderableConstraintLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull RenderableFrameLayout container,
      @NonNull Guideline guideline, @NonNull RenderableConstraintLayout parentLayout,
      @NonNull CustomSearchView searchView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.container = container;
    this.guideline = guideline;
    this.parentLayout = parentLayout;
    this.searchView = searchView;
  }

  @NonNull
  public RenderableConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableSearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableSearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching follows when requested and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.renderable_search_result_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableSearchResultLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Order of checks: button_back, container, guideline, then search_view. The first null ends
      // the block with that id.
      id = R.id.button_back;
      ImageButton buttonBack = MiscUtils.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.container;
      RenderableFrameLayout container = MiscUtils.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = MiscUtils.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The root is cast without a lookup and before search_view is checked. A root of the wrong
      // type throws ClassCastException even if search_view would also be missing.
      RenderableConstraintLayout parentLayout = (RenderableConstraintLayout) rootView;

      // Example: the first three views are found but search_view is null, so id is
      // R.id.search_view when the block is left.
      id = R.id.search_view;
      CustomSearchView searchView = MiscUtils.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // parentLayout and the private root are the same object, so getRoot and parentLayout return
      // the same view.
      return new RenderableSearchResultLayoutBinding((RenderableConstraintLayout) rootView,
          buttonBack, container, guideline, parentLayout, searchView);
    }
    // id names the first view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
