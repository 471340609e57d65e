/*
 * Binds an image cell with an image, a title and a subtitle from the renderable_cell_image_end
 * layout. inflate builds the tree and calls bind. bind finds the three children by id in a fixed
 * order, then either constructs the binding with its root cast to RenderableCellImageEnd or throws
 * for the first id it cannot resolve.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImageEnd;

import app.version.MiscUtils;

public final class RenderableCellImageEndBinding implements ViewBinding {
  @NonNull
  private final RenderableCellImageEnd rootView;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableCellImageEndBinding(@NonNull RenderableCellImageEnd rootView,
      @NonNull DynamicImageView imageView, @NonNull DynamicTextView textViewSubtitle,
      @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableCellImageEnd getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellImageEndBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellImageEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached means bind receives the layout root itself. addView below then attaches
    // it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_cell_image_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellImageEndBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks out with id holding that id. If image_view is found but
    // text_view_subtitle is not, the message names text_view_subtitle and text_view_title is never
    // checked.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a RenderableCellImageEnd.
      return new RenderableCellImageEndBinding((RenderableCellImageEnd) rootView, imageView,
          textViewSubtitle, textViewTitle);
    }
    // This is reached only through a break; the resource name makes the missing id readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
