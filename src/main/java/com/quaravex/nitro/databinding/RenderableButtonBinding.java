/*
 * Holds the inflated renderable_button layout, whose root is itself the only bound view, so bind
 * needs no child lookups and only checks for null and casts.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableButton;

public final class RenderableButtonBinding {
  private final RenderableButton rootView;

  /**
   * Refers to the same RenderableButton as rootView; getRoot and this field return one object.
   */
  public final RenderableButton rootElement;

  private RenderableButtonBinding(RenderableButton rootView,
      RenderableButton rootElement) {
    this.rootView = rootView;
    this.rootElement = rootElement;
  }

  public RenderableButton getRoot() {
    return rootView;
  }

  public static RenderableButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableButtonBinding bind(View rootView) {
    // This check is explicit because no lookup runs. A non-null root of another class fails the
    // cast below with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RenderableButton rootElement = (RenderableButton) rootView;
    return new RenderableButtonBinding((RenderableButton) rootView, rootElement);
  }
}
