/*
 * Binds the renderable_cell_image_top layout. One image view and three text views (description,
 * subtitle, title) are resolved by id under a root view and stored together with that root, cast
 * to RenderableCellImageTop. inflate creates the layout and then calls bind, so both paths end in
 * the same checks. bind can also be called on a view inflated elsewhere.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImageTop;

import app.version.MiscUtils;

public final class RenderableCellImageTopBinding {
  public final DynamicImageView imageView;

  private final RenderableCellImageTop rootView;

  public final DynamicTextView textViewDescription;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellImageTopBinding(RenderableCellImageTop rootView, DynamicImageView imageView,
      DynamicTextView textViewDescription, DynamicTextView textViewSubtitle,
      DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewDescription = textViewDescription;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public static RenderableCellImageTopBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Four lookups run in the order image, description, subtitle, title. Each one sets id before
    // searching, which lets the code after the block name whichever id was missing.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = MiscUtils.findViewInChildren(view, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_description;
      DynamicTextView textViewDescription = MiscUtils.findViewInChildren(view, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = MiscUtils.findViewInChildren(view, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = MiscUtils.findViewInChildren(view, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new RenderableCellImageTopBinding((RenderableCellImageTop) view, imageView,
          textViewDescription, textViewSubtitle, textViewTitle);
    }
    // Reaching here means a lookup returned null. getResourceName turns the saved numeric id into
    // its resource name for the message. The unchecked NullPointerException leaves bind without a
    // throws clause.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellImageTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellImageTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, but
    // attachment here is always false. Adding happens below, only when attachToParent is set, and
    // that case needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.renderable_cell_image_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellImageTop getRootView() {
    return rootView;
  }

}
