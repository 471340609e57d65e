/*
 * Binds the renderable_cell_purchase_item layout to typed fields: two ConstraintLayout Guideline
 * views and three text views for title, release date and price. bind resolves all five by id,
 * stopping at the first one missing, and stores them with the root cast to
 * RenderableCellPurchaseItem. The inflate overloads create the layout and then call bind. The
 * header binding in this package uses the same root type with differently named text ids.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellPurchaseItem;

import app.version.MiscUtils;

public final class RenderableCellPurchaseItemBinding {
  /**
   * Guidelines are looked up and required like any other child. A layout missing either guideline
   * fails in bind even when all three text views are present.
   */
  public final Guideline guidelineLeft;

  public final Guideline guidelineRight;

  public final DynamicTextView priceTextView;

  public final DynamicTextView releaseDateTextView;

  private final RenderableCellPurchaseItem rootView;

  public final DynamicTextView titleTextView;

  private RenderableCellPurchaseItemBinding(RenderableCellPurchaseItem rootView,
      Guideline guidelineLeft, Guideline guidelineRight, DynamicTextView priceTextView,
      DynamicTextView releaseDateTextView, DynamicTextView titleTextView) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.priceTextView = priceTextView;
    this.releaseDateTextView = releaseDateTextView;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public static RenderableCellPurchaseItemBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Five lookups run: guideline_left, guideline_right, price, release date, title. The
    // guidelines come first, so when a guideline and a text view are both missing, the guideline's
    // id is the one reported.
    missingId: {
      id = R.id.guideline_left;
      Guideline guidelineLeft = MiscUtils.findViewInChildren(view, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = MiscUtils.findViewInChildren(view, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.price_text_view;
      DynamicTextView priceTextView = MiscUtils.findViewInChildren(view, id);
      if (priceTextView == null) {
        break missingId;
      }

      id = R.id.releaseDate_text_view;
      DynamicTextView releaseDateTextView = MiscUtils.findViewInChildren(view, id);
      if (releaseDateTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      DynamicTextView titleTextView = MiscUtils.findViewInChildren(view, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new RenderableCellPurchaseItemBinding((RenderableCellPurchaseItem) view, guidelineLeft,
          guidelineRight, priceTextView, releaseDateTextView, titleTextView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellPurchaseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellPurchaseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false leaves the adding to the lines below.
    // When attachToParent is true, addView puts the root after parent's existing children.
    View root = inflater.inflate(R.layout.renderable_cell_purchase_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellPurchaseItem getRootView() {
    return rootView;
  }

}
