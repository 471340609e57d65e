/*
 * Binds the renderable_banner layout: a RenderableBanner root, also exposed as bannerRoot, with
 * negative and positive DynamicButtons, DynamicTextView title and description, and a
 * DynamicImageView. inflate builds the tree and passes it to bind. bind casts the root, then finds
 * five children by id in a fixed order and throws with the resource name of the first one missing.
 * The holder stores references only and configures nothing.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableBanner;

public final class RenderableBannerBinding implements ViewBinding {
  @NonNull
  private final RenderableBanner rootView;

  /**
   * Same object as rootView, obtained by a cast rather than by id.
   */
  @NonNull
  public final RenderableBanner bannerRoot;

  @NonNull
  public final DynamicButton buttonNegative;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final DynamicImageView image;

  @NonNull
  public final DynamicTextView title;

  private RenderableBannerBinding(@NonNull RenderableBanner rootView,
      @NonNull RenderableBanner bannerRoot, @NonNull DynamicButton buttonNegative,
      @NonNull DynamicButton buttonPositive, @NonNull DynamicTextView description,
      @NonNull DynamicImageView image, @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.bannerRoot = bannerRoot;
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.description = description;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public RenderableBanner getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the banner itself rather than the parent. addView then
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableBannerBinding bind(@NonNull View rootView) {
    // The cast is done before any lookup, so a root that is not a RenderableBanner fails with
    // ClassCastException first.
    RenderableBanner bannerRoot = (RenderableBanner) rootView;

    int id;
    // Lookups run in the order button_negative, button_positive, description, image, title. For
    // example, if image and title are both missing, the break at image leaves id on R.id.image and
    // title is never searched.
    missingId: {
      id = R.id.button_negative;
      DynamicButton buttonNegative = ViewBindings.findChildViewById(rootView, id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = ViewBindings.findChildViewById(rootView, id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      // A view with this id that is not a DynamicImageView throws ClassCastException on assignment
      // instead of taking the null branch.
      DynamicImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new RenderableBannerBinding((RenderableBanner) rootView, bannerRoot, buttonNegative,
          buttonPositive, description, image, title);
    }
    // getResourceName turns the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
