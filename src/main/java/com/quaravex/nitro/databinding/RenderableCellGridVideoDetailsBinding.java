/*
 * Binds a grid video details cell with a duration text, a thumbnail image and a title text from
 * the renderable_cell_grid_video_details layout. Callers get a binding either from inflate, which
 * creates the views, or from bind, which works on an existing root. Both paths run the same
 * ordered lookups. Once constructed, the binding never re-queries the tree, so its fields keep
 * pointing at the views that were found then.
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
import com.quaravex.nitro.templates.RenderableCellGridVideoDetails;

import app.version.MiscUtils;

public final class RenderableCellGridVideoDetailsBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridVideoDetails rootView;

  @NonNull
  public final DynamicTextView videoDurationTextView;

  @NonNull
  public final DynamicImageView videoThumbnail;

  @NonNull
  public final DynamicTextView videoTitleTextView;

  private RenderableCellGridVideoDetailsBinding(@NonNull RenderableCellGridVideoDetails rootView,
      @NonNull DynamicTextView videoDurationTextView, @NonNull DynamicImageView videoThumbnail,
      @NonNull DynamicTextView videoTitleTextView) {
    this.rootView = rootView;
    this.videoDurationTextView = videoDurationTextView;
    this.videoThumbnail = videoThumbnail;
    this.videoTitleTextView = videoTitleTextView;
  }

  @Override
  @NonNull
  public RenderableCellGridVideoDetails getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridVideoDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; equivalent to passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridVideoDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching is done by addView below,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.renderable_cell_grid_video_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridVideoDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The order is videoDurationTextView, videoThumbnail, videoTitleTextView. Each failed lookup
    // leaves id at that value and breaks out, so the exception names the first absent view.
    missingId: {
      id = R.id.videoDurationTextView;
      DynamicTextView videoDurationTextView = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (videoDurationTextView == null) {
        break missingId;
      }

      id = R.id.videoThumbnail;
      // A view with this id that is not a DynamicImageView throws ClassCastException instead of
      // being treated as missing.
      DynamicImageView videoThumbnail = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.videoTitleTextView;
      DynamicTextView videoTitleTextView = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (videoTitleTextView == null) {
        break missingId;
      }

      // The root must be a RenderableCellGridVideoDetails, or this cast throws.
      return new RenderableCellGridVideoDetailsBinding((RenderableCellGridVideoDetails) rootView,
          videoDurationTextView, videoThumbnail, videoTitleTextView);
    }
    // This is reached only after a break; getResourceName turns the id into text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
