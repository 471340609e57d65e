/*
 * Binds the renderable_cell_wide_grid_image layout to a CardView container, a
 * MatchParentDynamicImageView and three DynamicTextViews for header, title and subtitle, under a
 * root typed as RenderableFullScreenImage. The inflate overloads create the view tree and pass its
 * root to bind, which looks up each child by ID in field order. If any child is absent, bind
 * throws with that child's resource name, so a binding is only created when all five are found.
 * The fields are final and set once in the private constructor, so a binding always points at the
 * same views.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.MatchParentDynamicImageView;
import com.quaravex.nitro.templates.RenderableFullScreenImage;

import app.version.MiscUtils;

public final class RenderableCellWideGridImageBinding implements ViewBinding {
  @NonNull
  private final RenderableFullScreenImage rootView;

  @NonNull
  public final CardView cvImageContainer;

  @NonNull
  public final MatchParentDynamicImageView imageView;

  @NonNull
  public final DynamicTextView tvHeader;

  @NonNull
  public final DynamicTextView tvImageSubTitle;

  @NonNull
  public final DynamicTextView tvImageTitle;

  private RenderableCellWideGridImageBinding(@NonNull RenderableFullScreenImage rootView,
      @NonNull CardView cvImageContainer, @NonNull MatchParentDynamicImageView imageView,
      @NonNull DynamicTextView tvHeader, @NonNull DynamicTextView tvImageSubTitle,
      @NonNull DynamicTextView tvImageTitle) {
    this.rootView = rootView;
    this.cvImageContainer = cvImageContainer;
    this.imageView = imageView;
    this.tvHeader = tvHeader;
    this.tvImageSubTitle = tvImageSubTitle;
    this.tvImageTitle = tvImageTitle;
  }

  @Override
  @NonNull
  public RenderableFullScreenImage getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellWideGridImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the root's layout_ attributes get no LayoutParams
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellWideGridImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's root, which bind
    // needs, while parent is used only to build LayoutParams.
    View root = inflater.inflate(R.layout.renderable_cell_wide_grid_image, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null. The view is
      // attached before binding, so a bind failure leaves it already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellWideGridImageBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // break missingId skips the return and lands on the throw, with id holding the ID of the
    // lookup that failed. With cvImageContainer and image_view found but tvHeader missing, id is
    // R.id.tvHeader and the later two IDs are never checked.
    missingId: {
      id = R.id.cvImageContainer;
      CardView cvImageContainer = (CardView) MiscUtils.findViewInChildren(rootView, id);
      if (cvImageContainer == null) {
        break missingId;
      }

      id = R.id.image_view;
      MatchParentDynamicImageView imageView =
          (MatchParentDynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      DynamicTextView tvHeader = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvImageSubTitle;
      DynamicTextView tvImageSubTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvImageSubTitle == null) {
        break missingId;
      }

      id = R.id.tvImageTitle;
      DynamicTextView tvImageTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvImageTitle == null) {
        break missingId;
      }

      // The root must itself be a RenderableFullScreenImage, or this cast throws
      // ClassCastException after all five children were found.
      return new RenderableCellWideGridImageBinding((RenderableFullScreenImage) rootView,
          cvImageContainer, imageView, tvHeader, tvImageSubTitle, tvImageTitle);
    }
    // getResourceName resolves the int ID to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
