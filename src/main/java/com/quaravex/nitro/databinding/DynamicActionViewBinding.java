/*
 * Gives typed access to the views of the dynamic_action_view layout, whose root is a LinearLayout.
 * inflate builds the tree and passes its root to bind. bind looks up ten children by id in a fixed
 * order and throws with the resource name of the first one that returns null. Only after all ten
 * are found does bind cast the root and call the private constructor, so every public field is
 * non-null.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;

import app.version.MiscUtils;

public final class DynamicActionViewBinding {
  /**
   * The root given to bind, returned by getRoot; it is not looked up by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DynamicButton actionButton;

  @NonNull
  public final CardView actionCardView;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final ProgressBar actionSpinner;

  @NonNull
  public final CardView downloadCardView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ImageView downloadProgressImage;

  @NonNull
  public final DynamicTextView operationStatus;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  /**
   * Private: reached only from bind after all ten lookups returned non-null views.
   */
  private DynamicActionViewBinding(@NonNull LinearLayout rootView,
      @NonNull DynamicButton actionButton, @NonNull CardView actionCardView,
      @NonNull ProgressBar actionProgress, @NonNull ProgressBar actionSpinner,
      @NonNull CardView downloadCardView, @NonNull ProgressBar downloadProgress,
      @NonNull ImageView downloadProgressImage, @NonNull DynamicTextView operationStatus,
      @NonNull DynamicTextView textViewSubtitle, @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionCardView = actionCardView;
    this.actionProgress = actionProgress;
    this.actionSpinner = actionSpinner;
    this.downloadCardView = downloadCardView;
    this.downloadProgress = downloadProgress;
    this.downloadProgressImage = downloadProgressImage;
    this.operationStatus = operationStatus;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  /**
   * After the one-argument inflate this view has no parent, so the caller is responsible for
   * attaching it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicActionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so LayoutInflater ignores the layout attributes on the layout's
    // root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DynamicActionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's layout parameters; attaching is left to the explicit
    // addView below.
    View root = inflater.inflate(R.layout.dynamic_action_view, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so a missing view throws while the root already sits
    // in parent.
    return bind(root);
  }

  /**
   * Accepts any tree already inflated whose root is a LinearLayout and which contains all ten ids
   * below.
   */
  @NonNull
  public static DynamicActionViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break skips the return and reaches the throw; id is set before each lookup, so it holds
    // the id that returned null.
    missingId: {
      id = R.id.actionButton;
      DynamicButton actionButton = MiscUtils.findViewInChildren(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionCardView;
      CardView actionCardView = MiscUtils.findViewInChildren(rootView, id);
      if (actionCardView == null) {
        break missingId;
      }

      id = R.id.actionProgress;
      ProgressBar actionProgress = MiscUtils.findViewInChildren(rootView, id);
      if (actionProgress == null) {
        break missingId;
      }

      id = R.id.actionSpinner;
      ProgressBar actionSpinner = MiscUtils.findViewInChildren(rootView, id);
      if (actionSpinner == null) {
        break missingId;
      }

      // Example: if downloadCardView is missing, id holds R.id.downloadCardView at the break, the
      // message names it, and the five lookups after it never run.
      id = R.id.downloadCardView;
      CardView downloadCardView = MiscUtils.findViewInChildren(rootView, id);
      if (downloadCardView == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = MiscUtils.findViewInChildren(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.downloadProgressImage;
      ImageView downloadProgressImage = MiscUtils.findViewInChildren(rootView, id);
      if (downloadProgressImage == null) {
        break missingId;
      }

      id = R.id.operationStatus;
      DynamicTextView operationStatus = MiscUtils.findViewInChildren(rootView, id);
      if (operationStatus == null) {
        break missingId;
      }

      // This id and the next are snake_case while the earlier ones are camelCase, so layout ids
      // must match each form exactly.
      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = MiscUtils.findViewInChildren(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // rootView is cast only after every lookup succeeded; a root of another type throws
      // ClassCastException here.
      return new DynamicActionViewBinding((LinearLayout) rootView, actionButton, actionCardView,
          actionProgress, actionSpinner, downloadCardView, downloadProgress, downloadProgressImage,
          operationStatus, textViewSubtitle, textViewTitle);
    }
    // Reached only through a break; getResourceName gives the id's package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
