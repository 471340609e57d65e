/*
 * Binds a grid cell with an image, a title and a subtitle from the
 * renderable_cell_grid_image_subtitle layout. inflate creates and optionally attaches the root and
 * then delegates to bind. bind finds the three children in a fixed order and builds the binding
 * only if all of them exist. Any missing child ends in a NullPointerException that carries the
 * readable id.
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
import com.quaravex.nitro.templates.RenderableCellGridImageSubtitle;

import app.version.MiscUtils;

public final class RenderableCellGridImageSubtitleBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridImageSubtitle rootView;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableCellGridImageSubtitleBinding(@NonNull RenderableCellGridImageSubtitle rootView,
      @NonNull DynamicImageView imageView, @NonNull DynamicTextView textViewSubtitle,
      @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableCellGridImageSubtitle getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridImageSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument overload inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridImageSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. When attachToParent is true it must not be
    // null, since addView is then called on it.
    View root = inflater.inflate(R.layout.renderable_cell_grid_image_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridImageSubtitleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image_view, text_view_subtitle, text_view_title. The first null result breaks
    // out with id still holding that id, so only the earliest missing view is named.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      // A view found under this id but of a type other than DynamicTextView causes a
      // ClassCastException rather than the missing-view error.
      DynamicTextView textViewSubtitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root cast requires the layout root to be a RenderableCellGridImageSubtitle.
      return new RenderableCellGridImageSubtitleBinding((RenderableCellGridImageSubtitle) rootView,
          imageView, textViewSubtitle, textViewTitle);
    }
    // getResourceName converts the stored integer id into a name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
