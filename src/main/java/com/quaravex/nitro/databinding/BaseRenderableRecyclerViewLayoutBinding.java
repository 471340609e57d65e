/*
 * Binds a recycler view layout that carries a progress bar and an empty-state group of button,
 * image and text. Unlike inflate methods that return a fresh root, inflate here adds the layout's
 * views into the caller's parent and binds that parent, so getRoot returns the parent itself. bind
 * checks the six children in a fixed order and throws on the first one missing.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView;

import java.util.Objects;

public final class BaseRenderableRecyclerViewLayoutBinding implements ViewBinding {
  /**
   * Holds whatever view bind received; after inflate this is the caller's parent, not a view
   * created here.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button bEmpty;

  @NonNull
  public final ConstraintLayout empty;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FocusAwareRecyclerView recycleView;

  @NonNull
  public final DynamicTextView tvEmpty;

  private BaseRenderableRecyclerViewLayoutBinding(@NonNull View rootView, @NonNull Button bEmpty,
      @NonNull ConstraintLayout empty, @NonNull ImageView ivEmpty, @NonNull ProgressBar progressBar,
      @NonNull FocusAwareRecyclerView recycleView, @NonNull DynamicTextView tvEmpty) {
    this.rootView = rootView;
    this.bEmpty = bEmpty;
    this.empty = empty;
    this.ivEmpty = ivEmpty;
    this.progressBar = progressBar;
    this.recycleView = recycleView;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseRenderableRecyclerViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front with a "parent" message, since the inflated views are
    // attached to it and it is then the view that gets bound.
    Objects.requireNonNull(parent, "parent");
    // The two-argument LayoutInflater.inflate attaches the inflated views to parent; its return
    // value is not kept because the lookups run on parent.
    inflater.inflate(R.layout.base_renderable_recycler_view_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static BaseRenderableRecyclerViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bEmpty;
      Button bEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bEmpty == null) {
        break missingId;
      }

      // This child uses the framework id android.R.id.empty, so a missing one is reported as
      // android:id/empty rather than under the app package.
      id = android.R.id.empty;
      ConstraintLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.ivEmpty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycleView;
      FocusAwareRecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      DynamicTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new BaseRenderableRecyclerViewLayoutBinding(rootView, bEmpty, empty, ivEmpty,
          progressBar, recycleView, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
