/*
 * Binds the renderable_cell_text layout, which needs no child lookups. bind only checks the view
 * for null and keeps it, cast to RenderableCellText, as the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCellText;

import java.util.Objects;

public final class RenderableCellTextBinding {
  private final RenderableCellText rootView;

  private RenderableCellTextBinding(RenderableCellText rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static RenderableCellTextBinding bind(@NonNull View view) {
    // A null view throws NullPointerException with the message rootView. A non-null view of
    // another class fails at the cast below instead.
    Objects.requireNonNull(view, "rootView");
    return new RenderableCellTextBinding((RenderableCellText) view);
  }

  @NonNull
  public static RenderableCellTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when attachToParent is true, then wrapped by bind.
    View root = inflater.inflate(R.layout.renderable_cell_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellText getRootView() {
    return rootView;
  }

}
