/*
 * Binds a grid video cell that has seven required children: a download action, a favourite toggle,
 * a guideline, a play icon, a title, a badge and a progress bar. These mix the app's Dynamic views
 * with AppCompat widgets, a ConstraintLayout Guideline and a platform ProgressBar. inflate builds
 * the tree from renderable_cell_grid_video and passes the root to bind. bind resolves the children
 * in declaration order and either returns a complete binding or throws for the first id it cannot
 * find.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.DynamicVideoAction;
import com.quaravex.nitro.templates.RenderableCellGridVideo;

import app.version.MiscUtils;

public final class RenderableCellGridVideoBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridVideo rootView;

  @NonNull
  public final DynamicVideoAction download;

  /**
   * An AppCompatToggleButton keeps its own checked state; this binding only holds the reference
   * and sets no state.
   */
  @NonNull
  public final AppCompatToggleButton favourite;

  /**
   * A Guideline is a ConstraintLayout helper used to position other children. It is still required
   * here, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final AppCompatImageView play;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicTextView videoBadge;

  /**
   * This is a plain platform ProgressBar rather than one of the Dynamic wrapper types.
   */
  @NonNull
  public final ProgressBar videoProgress;

  private RenderableCellGridVideoBinding(@NonNull RenderableCellGridVideo rootView,
      @NonNull DynamicVideoAction download, @NonNull AppCompatToggleButton favourite,
      @NonNull Guideline horizontalGuideline, @NonNull AppCompatImageView play,
      @NonNull DynamicTextView textViewTitle, @NonNull DynamicTextView videoBadge,
      @NonNull ProgressBar videoProgress) {
    this.rootView = rootView;
    this.download = download;
    this.favourite = favourite;
    this.horizontalGuideline = horizontalGuideline;
    this.play = play;
    this.textViewTitle = textViewTitle;
    this.videoBadge = videoBadge;
    this.videoProgress = videoProgress;
  }

  @Override
  @NonNull
  public RenderableCellGridVideo getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView lets bind always receive this layout's root.
    // With attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.renderable_cell_grid_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridVideoBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still names the view that was not
    // found. For example, if download and favourite resolve but horizontalGuideline does not, the
    // message names horizontalGuideline and the later four lookups never run.
    missingId: {
      id = R.id.download;
      DynamicVideoAction download = (DynamicVideoAction) MiscUtils.findViewInChildren(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.favourite;
      AppCompatToggleButton favourite = (AppCompatToggleButton) MiscUtils.findViewInChildren(rootView, id);
      if (favourite == null) {
        break missingId;
      }

      id = R.id.horizontalGuideline;
      // The lookup must return a Guideline or the cast throws ClassCastException; only a null
      // result takes the missing-id path.
      Guideline horizontalGuideline = (Guideline) MiscUtils.findViewInChildren(rootView, id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      id = R.id.play;
      AppCompatImageView play = (AppCompatImageView) MiscUtils.findViewInChildren(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.videoBadge;
      DynamicTextView videoBadge = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (videoBadge == null) {
        break missingId;
      }

      id = R.id.videoProgress;
      ProgressBar videoProgress = (ProgressBar) MiscUtils.findViewInChildren(rootView, id);
      if (videoProgress == null) {
        break missingId;
      }

      // The binding is built only after all seven lookups succeed, and the root cast requires a
      // RenderableCellGridVideo.
      return new RenderableCellGridVideoBinding((RenderableCellGridVideo) rootView, download,
          favourite, horizontalGuideline, play, textViewTitle, videoBadge, videoProgress);
    }
    // getResourceName makes the integer id readable in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
