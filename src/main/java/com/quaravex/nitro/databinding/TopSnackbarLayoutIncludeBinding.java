/*
 * Binds a layout that is inflated straight into a required parent; bind then works on that parent,
 * not on a root owned by the layout. It finds the close image, the inner ConstraintLayout and the
 * text view by ID, in that order, and fails at the first one missing. getRoot returns whatever
 * view bind received.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;

public final class TopSnackbarLayoutIncludeBinding implements ViewBinding {
  /**
   * After inflate this is the parent passed in, so getRoot returns the caller's container, not a
   * view created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView topSnackbarCloseImage;

  @NonNull
  public final ConstraintLayout topSnackbarLayout;

  @NonNull
  public final DynamicTextView topSnackbarTextView;

  private TopSnackbarLayoutIncludeBinding(@NonNull View rootView,
      @NonNull ImageView topSnackbarCloseImage, @NonNull ConstraintLayout topSnackbarLayout,
      @NonNull DynamicTextView topSnackbarTextView) {
    this.rootView = rootView;
    this.topSnackbarCloseImage = topSnackbarCloseImage;
    this.topSnackbarLayout = topSnackbarLayout;
    this.topSnackbarTextView = topSnackbarTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent, because the inflated views need a container to be
   * attached to.
   */
  @NonNull
  public static TopSnackbarLayoutIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to parent and returns parent, so the result is
    // not kept here.
    inflater.inflate(R.layout.top_snackbar_layout_include, parent);
    // Lookups therefore search all of parent's descendants; if parent already holds a view with
    // one of these IDs, findChildViewById may return that one instead of the new one.
    return bind(parent);
  }

  @NonNull
  public static TopSnackbarLayoutIncludeBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id pointing at the missing view, which is then named in the exception.
    missingId: {
      id = R.id.topSnackbarCloseImage;
      ImageView topSnackbarCloseImage = ViewBindings.findChildViewById(rootView, id);
      if (topSnackbarCloseImage == null) {
        break missingId;
      }

      id = R.id.topSnackbarLayout;
      ConstraintLayout topSnackbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topSnackbarLayout == null) {
        break missingId;
      }

      id = R.id.topSnackbarTextView;
      DynamicTextView topSnackbarTextView = ViewBindings.findChildViewById(rootView, id);
      if (topSnackbarTextView == null) {
        break missingId;
      }

      return new TopSnackbarLayoutIncludeBinding(rootView, topSnackbarCloseImage, topSnackbarLayout,
          topSnackbarTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
