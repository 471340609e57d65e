/*
 * Binds the header layout: a RenderableHeader root with a DynamicButton and a DynamicTextView
 * found by id. inflate inflates the resource, attaches it itself through addView when asked and
 * calls bind. bind builds the holder only when both views exist and otherwise throws a
 * NullPointerException with the missing id's resource name.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableHeader;

import app.version.MiscUtils;

public final class RenderableHeaderBinding implements ViewBinding {
  @NonNull
  private final RenderableHeader rootView;

  @NonNull
  public final DynamicButton tvGroupButtonMore;

  @NonNull
  public final DynamicTextView tvGroupName;

  /**
   * Private; bind is the only caller and passes non-null views.
   */
  private RenderableHeaderBinding(@NonNull RenderableHeader rootView,
      @NonNull DynamicButton tvGroupButtonMore, @NonNull DynamicTextView tvGroupName) {
    this.rootView = rootView;
    this.tvGroupButtonMore = tvGroupButtonMore;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public RenderableHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching; a true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.renderable_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looked up first, so when both views are missing the error names tvGroupButtonMore.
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

      // Casting the root throws ClassCastException if it is not a RenderableHeader.
      return new RenderableHeaderBinding((RenderableHeader) rootView, tvGroupButtonMore, tvGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
