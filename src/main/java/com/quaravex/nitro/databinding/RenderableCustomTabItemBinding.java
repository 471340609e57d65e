/*
 * Binds the renderable_custom_tab_item layout to its tab image and tab title under a plain
 * LinearLayout root. The inflate overloads create the view tree and pass its root to bind. bind
 * looks up tab_image and then tab_title, and throws naming the first ID it cannot find, so a
 * binding always holds both views. The root is only cast to LinearLayout, so any LinearLayout
 * subclass is accepted.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;

import app.version.MiscUtils;

public final class RenderableCustomTabItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DynamicImageView tabImage;

  @NonNull
  public final DynamicTextView tabTitle;

  private RenderableCustomTabItemBinding(@NonNull LinearLayout rootView,
      @NonNull DynamicImageView tabImage, @NonNull DynamicTextView tabTitle) {
    this.rootView = rootView;
    this.tabImage = tabImage;
    this.tabTitle = tabTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCustomTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no LayoutParams until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCustomTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, the view bind expects.
    View root = inflater.inflate(R.layout.renderable_custom_tab_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true. The view is added before bind, so it
      // stays in parent if bind throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCustomTabItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that was not found. If
    // tab_image is missing, tab_title is not checked.
    missingId: {
      id = R.id.tab_image;
      DynamicImageView tabImage = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (tabImage == null) {
        break missingId;
      }

      id = R.id.tab_title;
      DynamicTextView tabTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tabTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new RenderableCustomTabItemBinding((LinearLayout) rootView, tabImage, tabTitle);
    }
    // getResourceName yields the package:type/entry form of the ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
