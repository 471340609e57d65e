/*
 * Wraps the renderable_cell_image_start layout. bind looks up one image view and two text views
 * under a given root by resource id and keeps them in final fields, and the inflate overloads
 * create the layout and hand it to bind. The constructor is private, so a binding can only come
 * from bind, and every field is non-null once it returns. The root is kept typed as
 * RenderableCellImageStart, and getRoot exposes that same object as a plain View.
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
import com.quaravex.nitro.templates.RenderableCellImageStart;

import app.version.MiscUtils;

public final class RenderableCellImageStartBinding {
  public final DynamicImageView imageView;

  private final RenderableCellImageStart rootView;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellImageStartBinding(RenderableCellImageStart rootView, DynamicImageView imageView, DynamicTextView textViewSubtitle, DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public static RenderableCellImageStartBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Lookups run in a fixed order: image, subtitle, then title. The first null breaks out of this
    // block, so only the first absent id is reported. For example, with the image present and the
    // subtitle absent, the message names the subtitle's id, whatever the title's state.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = MiscUtils.findViewInChildren(view, id);
      if (imageView == null) {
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

      // The cast runs only after all three children are found. A root of another class therefore
      // passes every lookup and then fails with ClassCastException instead of the missing-view
      // message.
      return new RenderableCellImageStartBinding((RenderableCellImageStart) view, imageView, textViewSubtitle, textViewTitle);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellImageStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellImageStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_image_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellImageStart getRootView() {
    return rootView;
  }

}
