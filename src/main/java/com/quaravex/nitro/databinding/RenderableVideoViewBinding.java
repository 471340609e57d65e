/*
 * Gives typed access to the nine child views of the renderable_video_view layout: a PlayerView,
 * two ProgressBars, three TextViews, a DynamicButton, an AppCompatImageView and a
 * ConstraintLayout. Inflate inflates the layout without attaching it, adds it to the parent when
 * asked, and passes the root to bind. Bind looks up the children by id in a fixed order, leaves
 * its labeled block at the first null result and throws a NullPointerException carrying that id's
 * resource name. Otherwise it casts the root to RenderableVideoView and builds the binding.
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

import com.google.android.exoplayer2.ui.PlayerView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.RenderableVideoView;

import app.version.MiscUtils;

public final class RenderableVideoViewBinding {
  /**
   * No public field repeats the root here, so getRoot is the only way to reach it.
   */
  @NonNull
  private final RenderableVideoView rootView;

  @NonNull
  public final DynamicButton cancelNextVideoTimer;

  @NonNull
  public final TextView debugTextView;

  @NonNull
  public final TextView nextVideoRemainingTime;

  @NonNull
  public final TextView nextVideoText;

  @NonNull
  public final ConstraintLayout nextVideoTimerLayout;

  @NonNull
  public final ProgressBar nextVideoTimerProgress;

  @NonNull
  public final AppCompatImageView playNext;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Called only from bind once all nine lookups have succeeded; it only stores the references.
   */
  private RenderableVideoViewBinding(@NonNull RenderableVideoView rootView,
      @NonNull DynamicButton cancelNextVideoTimer, @NonNull TextView debugTextView,
      @NonNull TextView nextVideoRemainingTime, @NonNull TextView nextVideoText,
      @NonNull ConstraintLayout nextVideoTimerLayout,
      @NonNull ProgressBar nextVideoTimerProgress, @NonNull AppCompatImageView playNext,
      @NonNull PlayerView playerView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.cancelNextVideoTimer = cancelNextVideoTimer;
    this.debugTextView = debugTextView;
    this.nextVideoRemainingTime = nextVideoRemainingTime;
    this.nextVideoText = nextVideoText;
    this.nextVideoTimerLayout = nextVideoTimerLayout;
    this.nextVideoTimerProgress = nextVideoTimerProgress;
    this.playNext = playNext;
    this.playerView = playerView;
    this.progressBar = progressBar;
  }

  @NonNull
  public RenderableVideoView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller adds getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's root, which bind requires; the
    // parent, if given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.renderable_video_view, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableVideoViewBinding bind(@NonNull View rootView) {
    // The id of the first missing view is reported in the exception below.
    int id;
    // Each id is assigned before its lookup, so a break leaves id naming the missing view. For
    // example, if play_next is missing, the first six lookups pass, id is R.id.play_next when the
    // break runs, and the thrown message ends with that id's resource name.
    missingId: {
      id = R.id.cancel_next_video_timer;
      DynamicButton cancelNextVideoTimer = (DynamicButton) MiscUtils.findChildViewById(rootView, id);
      if (cancelNextVideoTimer == null) {
        break missingId;
      }

      id = R.id.debug_text_view;
      TextView debugTextView = (TextView) MiscUtils.findChildViewById(rootView, id);
      if (debugTextView == null) {
        break missingId;
      }

      id = R.id.next_video_remaining_time;
      TextView nextVideoRemainingTime = (TextView) MiscUtils.findChildViewById(rootView, id);
      if (nextVideoRemainingTime == null) {
        break missingId;
      }

      id = R.id.next_video_text;
      TextView nextVideoText = (TextView) MiscUtils.findChildViewById(rootView, id);
      if (nextVideoText == null) {
        break missingId;
      }

      id = R.id.next_video_timer_layout;
      ConstraintLayout nextVideoTimerLayout = (ConstraintLayout) MiscUtils.findChildViewById(rootView, id);
      if (nextVideoTimerLayout == null) {
        break missingId;
      }

      id = R.id.next_video_timer_progress;
      ProgressBar nextVideoTimerProgress = (ProgressBar) MiscUtils.findChildViewById(rootView, id);
      if (nextVideoTimerProgress == null) {
        break missingId;
      }

      id = R.id.play_next;
      AppCompatImageView playNext = (AppCompatImageView) MiscUtils.findChildViewById(rootView, id);
      if (playNext == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = (PlayerView) MiscUtils.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) MiscUtils.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a root that is not a
      // RenderableVideoView throws ClassCastException even when all children were found.
      return new RenderableVideoViewBinding((RenderableVideoView) rootView, cancelNextVideoTimer,
          debugTextView, nextVideoRemainingTime, nextVideoText, nextVideoTimerLayout,
          nextVideoTimerProgress, playNext, playerView, progressBar);
    }
    // id still holds the value assigned just before the failing lookup; getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
