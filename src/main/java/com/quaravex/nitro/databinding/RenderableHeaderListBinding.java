/*
 * Binds the header list layout: a RenderableHeaderList root plus a ConstraintLayout Barrier, a
 * DynamicButton and a DynamicTextView, each found by id. inflate inflates the layout, attaches
 * through addView only when asked and delegates to bind. bind checks the three ids in order. It
 * returns a holder once all are present and otherwise throws a NullPointerException with the first
 * missing id's resource name.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableHeaderList;

import app.version.MiscUtils;

public final class RenderableHeaderListBinding implements ViewBinding {
  @NonNull
  private final RenderableHeaderList rootView;

  /**
   * A ConstraintLayout Barrier; bind requires it like the visible views and fails if it is absent.
   */
  @NonNull
  public final Barrier headerListBarrier;

  @NonNull
  public final DynamicButton tvGroupButtonMore;

  @NonNull
  public final DynamicTextView tvGroupName;

  /**
   * Only bind constructs this, after its three lookups returned views.
   */
  private RenderableHeaderListBinding(@NonNull RenderableHeaderList rootView,
      @NonNull Barrier headerListBarrier, @NonNull DynamicButton tvGroupButtonMore,
      @NonNull DynamicTextView tvGroupName) {
    this.rootView = rootView;
    this.headerListBarrier = headerListBarrier;
    this.tvGroupButtonMore = tvGroupButtonMore;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public RenderableHeaderList getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableHeaderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableHeaderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, because addView rather than the inflater
    // attaches the root.
    View root = inflater.inflate(R.layout.renderable_header_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableHeaderListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed null check breaks here to the throw; id still names the view that was missing.
    missingId: {
      id = R.id.headerListBarrier;
      Barrier headerListBarrier = (Barrier) MiscUtils.findViewInChildren(rootView, id);
      if (headerListBarrier == null) {
        break missingId;
      }

      id = R.id.tvGroupButtonMore;
      DynamicButton tvGroupButtonMore = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (tvGroupButtonMore == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      DynamicTextView tvGroupName = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      // ClassCastException if the root is not a RenderableHeaderList.
      return new RenderableHeaderListBinding((RenderableHeaderList) rootView, headerListBarrier,
          tvGroupButtonMore, tvGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
