/*
 * Binds the image play view layout: a RenderableImagePlayView root with a play button, a main
 * image and three text views. inflate inflates the resource without the inflater attaching it,
 * adds it to parent itself when asked and calls bind. bind checks btnPlay, ivMainImage, tvHeader,
 * tvSubtitle and tvTitle in that order and throws a NullPointerException naming the first one
 * missing. Only when all five are found does it cast the root and build the holder.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableImagePlayView;

import app.version.MiscUtils;

public final class RenderableImagePlayViewBinding implements ViewBinding {
  @NonNull
  private final RenderableImagePlayView rootView;

  @NonNull
  public final DynamicButton btnPlay;

  @NonNull
  public final DynamicImageView ivMainImage;

  @NonNull
  public final DynamicTextView tvHeader;

  @NonNull
  public final DynamicTextView tvSubtitle;

  @NonNull
  public final DynamicTextView tvTitle;

  /**
   * Private; bind calls it only after all five lookups succeeded.
   */
  private RenderableImagePlayViewBinding(@NonNull RenderableImagePlayView rootView,
      @NonNull DynamicButton btnPlay, @NonNull DynamicImageView ivMainImage,
      @NonNull DynamicTextView tvHeader, @NonNull DynamicTextView tvSubtitle,
      @NonNull DynamicTextView tvTitle) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.ivMainImage = ivMainImage;
    this.tvHeader = tvHeader;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RenderableImagePlayView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableImagePlayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableImagePlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView below does the attaching.
    View root = inflater.inflate(R.layout.renderable_image_play_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableImagePlayViewBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed check breaks to the throw after it, with id left at the missing
    // view's id.
    missingId: {
      id = R.id.btnPlay;
      // A view of another class under this id throws ClassCastException; a null result reaches the
      // check below.
      DynamicButton btnPlay = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.ivMainImage;
      DynamicImageView ivMainImage = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (ivMainImage == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      DynamicTextView tvHeader = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      DynamicTextView tvSubtitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      DynamicTextView tvTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast, not searched for; it must be a RenderableImagePlayView.
      return new RenderableImagePlayViewBinding((RenderableImagePlayView) rootView, btnPlay,
          ivMainImage, tvHeader, tvSubtitle, tvTitle);
    }
    // Example: with ivMainImage absent, btnPlay is found first, the next check breaks, and the
    // message carries R.id.ivMainImage's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
