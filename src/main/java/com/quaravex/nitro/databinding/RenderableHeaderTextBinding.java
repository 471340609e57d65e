/*
 * Binds the header text layout, a RenderableHeaderText root with two DynamicTextView children,
 * tvContent and tvHeader. inflate inflates it detached, optionally adds it to parent and calls
 * bind. bind looks up tvContent and then tvHeader and throws a NullPointerException with the
 * resource name of the first id it cannot find.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableHeaderText;

import app.version.MiscUtils;

public final class RenderableHeaderTextBinding implements ViewBinding {
  @NonNull
  private final RenderableHeaderText rootView;

  @NonNull
  public final DynamicTextView tvContent;

  @NonNull
  public final DynamicTextView tvHeader;

  /**
   * Private and reached only from bind with both views found.
   */
  private RenderableHeaderTextBinding(@NonNull RenderableHeaderText rootView,
      @NonNull DynamicTextView tvContent, @NonNull DynamicTextView tvHeader) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public RenderableHeaderText getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableHeaderTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableHeaderTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; with attachToParent true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.renderable_header_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableHeaderTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each lookup so the throw below can name it.
      id = R.id.tvContent;
      DynamicTextView tvContent = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      DynamicTextView tvHeader = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      // A root of another class throws ClassCastException here.
      return new RenderableHeaderTextBinding((RenderableHeaderText) rootView, tvContent, tvHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
