/*
 * Binds the renderable_cell_purchase_item_header layout, which has the same two guidelines as the
 * item row plus three text views whose ids end in _header. The root is cast to
 * RenderableCellPurchaseItem, the same root type the item binding uses, so the header layout's
 * root must be that class. bind checks each id in turn and throws on the first absent one, and
 * inflate builds the layout and delegates to bind.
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

public final class RenderableCellPurchaseItemHeaderBinding {
  public final Guideline guidelineLeft;

  public final Guideline guidelineRight;

  public final DynamicTextView priceTextViewHeader;

  public final DynamicTextView releaseDateTextViewHeader;

  /**
   * Typed as RenderableCellPurchaseItem rather than a separate header class. getRootView returns
   * it with that type.
   */
  private final RenderableCellPurchaseItem rootView;

  public final DynamicTextView titleTextViewHeader;

  private RenderableCellPurchaseItemHeaderBinding(RenderableCellPurchaseItem rootView,
      Guideline guidelineLeft, Guideline guidelineRight, DynamicTextView priceTextViewHeader,
      DynamicTextView releaseDateTextViewHeader, DynamicTextView titleTextViewHeader) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.priceTextViewHeader = priceTextViewHeader;
    this.releaseDateTextViewHeader = releaseDateTextViewHeader;
    this.titleTextViewHeader = titleTextViewHeader;
  }

  @NonNull
  public static RenderableCellPurchaseItemHeaderBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Lookups run in the order guideline_left, guideline_right, price header, release date header,
    // title header. A layout that has the plain item ids without the _header suffix passes both
    // guidelines and then fails at the price header.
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

      id = R.id.price_text_view_header;
      DynamicTextView priceTextViewHeader = MiscUtils.findViewInChildren(view, id);
      if (priceTextViewHeader == null) {
        break missingId;
      }

      id = R.id.releaseDate_text_view_header;
      DynamicTextView releaseDateTextViewHeader = MiscUtils.findViewInChildren(view, id);
      if (releaseDateTextViewHeader == null) {
        break missingId;
      }

      id = R.id.title_text_view_header;
      DynamicTextView titleTextViewHeader = MiscUtils.findViewInChildren(view, id);
      if (titleTextViewHeader == null) {
        break missingId;
      }

      // The cast comes only after all five lookups succeed. A root of another class then fails
      // with ClassCastException rather than the missing-view message.
      return new RenderableCellPurchaseItemHeaderBinding((RenderableCellPurchaseItem) view,
          guidelineLeft, guidelineRight, priceTextViewHeader, releaseDateTextViewHeader,
          titleTextViewHeader);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellPurchaseItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellPurchaseItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the root is only inflated against parent and comes back
    // unattached, leaving it to the caller to add.
    View root = inflater.inflate(R.layout.renderable_cell_purchase_item_header, parent, false);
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
