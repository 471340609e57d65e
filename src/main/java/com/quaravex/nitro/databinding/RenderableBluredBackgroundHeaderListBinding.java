/*
 * Binds the renderable_blured_background_header_list layout. Its
 * RenderableBlurredBackgroundHeaderList root is also exposed as headerListBackground. It holds a
 * DynamicImageView background, a RealtimeBlurView, a ConstraintLayout Barrier, a DynamicButton and
 * a DynamicTextView for the group name. inflate creates the tree and bind checks it, finding each
 * child by id and throwing with the name of the first one missing. The binding only holds
 * references; the blur view and barrier are exposed but not set up here.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mmin18.widget.RealtimeBlurView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableBlurredBackgroundHeaderList;

public final class RenderableBluredBackgroundHeaderListBinding implements ViewBinding {
  @NonNull
  private final RenderableBlurredBackgroundHeaderList rootView;

  @NonNull
  public final DynamicImageView backgroundImage;

  @NonNull
  public final RealtimeBlurView blurView;

  /**
   * Same object as rootView, cast from the root inside the labeled block.
   */
  @NonNull
  public final RenderableBlurredBackgroundHeaderList headerListBackground;

  /**
   * Bound like any other child, so the layout must contain it for bind to succeed.
   */
  @NonNull
  public final Barrier headerListBarrier;

  @NonNull
  public final DynamicButton tvGroupButtonMore;

  @NonNull
  public final DynamicTextView tvGroupName;

  private RenderableBluredBackgroundHeaderListBinding(
      @NonNull RenderableBlurredBackgroundHeaderList rootView,
      @NonNull DynamicImageView backgroundImage, @NonNull RealtimeBlurView blurView,
      @NonNull RenderableBlurredBackgroundHeaderList headerListBackground,
      @NonNull Barrier headerListBarrier, @NonNull DynamicButton tvGroupButtonMore,
      @NonNull DynamicTextView tvGroupName) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.blurView = blurView;
    this.headerListBackground = headerListBackground;
    this.headerListBarrier = headerListBarrier;
    this.tvGroupButtonMore = tvGroupButtonMore;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public RenderableBlurredBackgroundHeaderList getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableBluredBackgroundHeaderListBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableBluredBackgroundHeaderListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the inflater returns this layout's root, not the parent. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.renderable_blured_background_header_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableBluredBackgroundHeaderListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so a break reports the view that failed. For example, if
    // blur_view is missing, background_image succeeds, id becomes R.id.blur_view, and the throw
    // names it without reaching the later ids.
    missingId: {
      id = R.id.background_image;
      DynamicImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.blur_view;
      RealtimeBlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      // This root cast comes after two lookups. If the root has the wrong type and
      // background_image or blur_view is also missing, the missing-id NullPointerException is
      // thrown instead of a ClassCastException.
      RenderableBlurredBackgroundHeaderList headerListBackground = (RenderableBlurredBackgroundHeaderList) rootView;

      id = R.id.headerListBarrier;
      // Barrier is a View subclass, so the generic lookup can return it. A view with this id of
      // another class throws ClassCastException on assignment.
      Barrier headerListBarrier = ViewBindings.findChildViewById(rootView, id);
      if (headerListBarrier == null) {
        break missingId;
      }

      id = R.id.tvGroupButtonMore;
      DynamicButton tvGroupButtonMore = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupButtonMore == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      DynamicTextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      // Casts the root a second time. headerListBackground and the first argument are the same
      // object.
      return new RenderableBluredBackgroundHeaderListBinding(
          (RenderableBlurredBackgroundHeaderList) rootView, backgroundImage, blurView,
          headerListBackground, headerListBarrier, tvGroupButtonMore, tvGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
