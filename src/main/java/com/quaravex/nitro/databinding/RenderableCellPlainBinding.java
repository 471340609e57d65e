/*
 * Binds the renderable_cell_plain layout. A LinearLayout called content, an expand image, and
 * title and subtitle text views are looked up by id under the root and held with the root, cast to
 * RenderableCellPlain. Construction goes only through bind, directly or from inflate, so a binding
 * never exists with a missing child.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellPlain;

import app.version.MiscUtils;

public final class RenderableCellPlainBinding {
  public final LinearLayout content;

  public final DynamicImageView expandImage;

  private final RenderableCellPlain rootView;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellPlainBinding(RenderableCellPlain rootView, LinearLayout content,
      DynamicImageView expandImage, DynamicTextView textViewSubtitle,
      DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.content = content;
    this.expandImage = expandImage;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public static RenderableCellPlainBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Lookups run in the order content, expand image, subtitle, title. If content is missing, id
    // still equals R.id.content when the block is left, so the error names content even when the
    // other three are absent too.
    missingId: {
      id = R.id.content;
      LinearLayout content = MiscUtils.findViewInChildren(view, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.expand_image;
      DynamicImageView expandImage = MiscUtils.findViewInChildren(view, id);
      if (expandImage == null) {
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

      return new RenderableCellPlainBinding((RenderableCellPlain) view, content, expandImage,
          textViewSubtitle, textViewTitle);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellPlainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    // Gives back the same instance as getRootView, under the wider View type for code that only
    // needs a View.
    return getRootView();
  }

  @NonNull
  public static RenderableCellPlainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Exceptions from bind pass through this method unchanged. A layout file that lacks any one of
    // the four ids makes every inflate call throw.
    View root = inflater.inflate(R.layout.renderable_cell_plain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellPlain getRootView() {
    return rootView;
  }

}
