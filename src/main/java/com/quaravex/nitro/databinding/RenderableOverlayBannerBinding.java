/*
 * Inflates the renderable_overlay_banner resource and wraps its RenderableOverlayBanner root with
 * two required children, a DynamicButton and a DynamicTextView title. The inflate overloads feed
 * the inflated view to bind, which looks up the children in order and fails on the first missing
 * one with a NullPointerException naming its resource id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableOverlayBanner;

import app.version.MiscUtils;

public final class RenderableOverlayBannerBinding {
  @NonNull
  private final RenderableOverlayBanner rootView;

  @NonNull
  public final DynamicButton bannerButton;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableOverlayBannerBinding(@NonNull RenderableOverlayBanner rootView,
      @NonNull DynamicButton bannerButton, @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.bannerButton = bannerButton;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public RenderableOverlayBanner getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableOverlayBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableOverlayBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens just below, and attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_overlay_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableOverlayBannerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.banner_button;
      DynamicButton bannerButton = MiscUtils.findChildViewById(rootView, id);
      if (bannerButton == null) {
        break missingId;
      }

      // Example: banner_button is found but text_view_title is not, so id holds
      // R.id.text_view_title when the block is left.
      id = R.id.text_view_title;
      DynamicTextView textViewTitle = MiscUtils.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast runs only after both children are found, and it throws ClassCastException if the
      // root is not a RenderableOverlayBanner.
      return new RenderableOverlayBannerBinding((RenderableOverlayBanner) rootView, bannerButton,
          textViewTitle);
    }
    // Builds the message from the id of the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
