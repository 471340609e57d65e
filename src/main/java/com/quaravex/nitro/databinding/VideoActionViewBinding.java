/*
 * Binds the seven child views of the video action layout to final fields next to its root view.
 * Both inflate overloads inflate the layout and pass the root to bind. bind looks up each child by
 * id and either returns a binding with every field set or throws, so a caller never holds a partly
 * filled binding.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;

import app.version.MiscUtils;

public final class VideoActionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView deleteIcon;

  @NonNull
  public final AppCompatImageView downloadDoneIcon;

  @NonNull
  public final AppCompatImageView downloadIcon;

  @NonNull
  public final ProgressBar downloadPendingProgress;

  @NonNull
  public final TextView downloadPercentText;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ConstraintLayout downloadProgressLayout;

  /**
   * Private, so bind is the only place instances are built, after every lookup has returned a
   * view.
   */
  private VideoActionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView deleteIcon, @NonNull AppCompatImageView downloadDoneIcon,
      @NonNull AppCompatImageView downloadIcon, @NonNull ProgressBar downloadPendingProgress,
      @NonNull TextView downloadPercentText, @NonNull ProgressBar downloadProgress,
      @NonNull ConstraintLayout downloadProgressLayout) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.downloadDoneIcon = downloadDoneIcon;
    this.downloadIcon = downloadIcon;
    this.downloadPendingProgress = downloadPendingProgress;
    this.downloadPercentText = downloadPercentText;
    this.downloadProgress = downloadProgress;
    this.downloadProgressLayout = downloadProgressLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoActionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the new root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoActionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout's own root
    // rather than the parent. The parent is still used for layout params, and adding is done by
    // hand below.
    View root = inflater.inflate(R.layout.video_action_view, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoActionViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // Any null lookup breaks out of this labelled block to the throw below, with id still holding
    // the id that failed.
    missingId: {
      id = R.id.delete_icon;
      AppCompatImageView deleteIcon = (AppCompatImageView)MiscUtils.findViewInChildren(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.download_done_icon;
      AppCompatImageView downloadDoneIcon = (AppCompatImageView)MiscUtils.findViewInChildren(rootView, id);
      if (downloadDoneIcon == null) {
        break missingId;
      }

      id = R.id.download_icon;
      AppCompatImageView downloadIcon = (AppCompatImageView)MiscUtils.findViewInChildren(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.download_pending_progress;
      ProgressBar downloadPendingProgress = (ProgressBar)MiscUtils.findViewInChildren(rootView, id);
      if (downloadPendingProgress == null) {
        break missingId;
      }

      id = R.id.download_percent_text;
      TextView downloadPercentText = (TextView)MiscUtils.findViewInChildren(rootView, id);
      if (downloadPercentText == null) {
        break missingId;
      }

      id = R.id.download_progress;
      ProgressBar downloadProgress = (ProgressBar)MiscUtils.findViewInChildren(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.download_progress_layout;
      ConstraintLayout downloadProgressLayout = (ConstraintLayout)MiscUtils.findViewInChildren(rootView, id);
      if (downloadProgressLayout == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new VideoActionViewBinding((ConstraintLayout) rootView, deleteIcon, downloadDoneIcon,
          downloadIcon, downloadPendingProgress, downloadPercentText, downloadProgress,
          downloadProgressLayout);
    }
    // The failing id is turned into its resource name for the message, e.g. a missing
    // download_icon reports that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
