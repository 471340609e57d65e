/*
 * Binds the full-screen image layout, exposing its RenderableFullScreenImage root and five
 * children: a card container, the image view and three text views. inflate inflates the resource
 * without attaching through the inflater, optionally adds it to parent, then calls bind. bind
 * looks the children up in field order, stops at the first missing one and throws a
 * NullPointerException naming it. Otherwise it passes all five to the private constructor, so a
 * returned binding has no null field.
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

public final class RenderableFullScreenImageBinding implements ViewBinding {
  @NonNull
  private final RenderableFullScreenImage rootView;

  /**
   * An AndroidX CardView rather than one of the app's Dynamic template classes.
   */
  @NonNull
  public final CardView cvImageContainer;

  /**
   * bind finds this under R.id.image_view, whose spelling differs from the field name.
   */
  @NonNull
  public final MatchParentDynamicImageView imageView;

  @NonNull
  public final DynamicTextView tvHeader;

  @NonNull
  public final DynamicTextView tvImageSubTitle;

  @NonNull
  public final DynamicTextView tvImageTitle;

  /**
   * Called only by bind after all five lookups succeeded.
   */
  private RenderableFullScreenImageBinding(@NonNull RenderableFullScreenImage rootView,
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
  public static RenderableFullScreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableFullScreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.renderable_full_screen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableFullScreenImageBinding bind(@NonNull View rootView) {
    int id;
    // A failed check breaks out of this block to the error path; success leaves by the return at
    // its end.
    missingId: {
      // id is set before each lookup so the error path can report the view that was missing.
      id = R.id.cvImageContainer;
      CardView cvImageContainer = (CardView) MiscUtils.findViewInChildren(rootView, id);
      if (cvImageContainer == null) {
        break missingId;
      }

      id = R.id.image_view;
      MatchParentDynamicImageView imageView = (MatchParentDynamicImageView) MiscUtils.findViewInChildren(rootView, id);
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

      // The root itself is cast, not looked up; a root of another class throws ClassCastException.
      return new RenderableFullScreenImageBinding((RenderableFullScreenImage) rootView,
          cvImageContainer, imageView, tvHeader, tvImageSubTitle, tvImageTitle);
    }
    // Example: if tvImageSubTitle is missing, the container, image and header were found first,
    // tvImageTitle is never looked up, and the message names R.id.tvImageSubTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
