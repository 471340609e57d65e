/*
 * Inflates the renderable_recycler_view resource, whose root is itself the RenderableRecyclerView.
 * The binding exposes that root under two names, the private root returned by getRoot and the
 * public rrcvContent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableRecyclerView;

public final class RenderableRecyclerViewBinding {
  @NonNull
  private final RenderableRecyclerView rootView;

  @NonNull
  public final RenderableRecyclerView rrcvContent;

  private RenderableRecyclerViewBinding(@NonNull RenderableRecyclerView rootView,
      @NonNull RenderableRecyclerView rrcvContent) {
    this.rootView = rootView;
    this.rrcvContent = rrcvContent;
  }

  @NonNull
  public RenderableRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. The view is attached below when requested, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.renderable_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableRecyclerViewBinding bind(@NonNull View rootView) {
    // Throws NullPointerException with the message "rootView" for a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The content view is the root view itself, found without a lookup, so rrcvContent and getRoot
    // return the same object.
    RenderableRecyclerView rrcvContent = (RenderableRecyclerView) rootView;

    return new RenderableRecyclerViewBinding((RenderableRecyclerView) rootView, rrcvContent);
  }
}
