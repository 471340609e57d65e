/*
 * Inflates the renderable_refresh_failed resource, whose root is a plain ConstraintLayout. The
 * root holds an error text view and a refresh image button. bind finds both children by id, stops
 * at the first missing one with a NullPointerException naming it, and also exposes the root as
 * refreshFailedView.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTextView;

import app.version.MiscUtils;

public final class RenderableRefreshFailedBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicTextView errorRefreshText;

  @NonNull
  public final DynamicImageButton refreshButton;

  @NonNull
  public final ConstraintLayout refreshFailedView;

  private RenderableRefreshFailedBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicTextView errorRefreshText, @NonNull DynamicImageButton refreshButton,
      @NonNull ConstraintLayout refreshFailedView) {
    this.rootView = rootView;
    this.errorRefreshText = errorRefreshText;
    this.refreshButton = refreshButton;
    this.refreshFailedView = refreshFailedView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableRefreshFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableRefreshFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params, and attaching is left to the next step. attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_refresh_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableRefreshFailedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.error_refresh_text;
      DynamicTextView errorRefreshText = MiscUtils.findChildViewById(rootView, id);
      if (errorRefreshText == null) {
        break missingId;
      }

      // Example: when error_refresh_text is present but refresh_button is not, id is
      // R.id.refresh_button when the block exits.
      id = R.id.refresh_button;
      DynamicImageButton refreshButton = MiscUtils.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // This field is the root itself, cast without a lookup, so refreshFailedView and getRoot
      // return the same object. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout refreshFailedView = (ConstraintLayout) rootView;

      return new RenderableRefreshFailedBinding((ConstraintLayout) rootView, errorRefreshText,
          refreshButton, refreshFailedView);
    }
    // Reached only when a lookup returned null, with id naming that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
