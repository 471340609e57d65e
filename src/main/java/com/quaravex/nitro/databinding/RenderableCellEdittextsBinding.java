/*
 * Gives typed access to the views of one cell layout with two edit texts, a button and a link
 * text, so callers do not repeat view lookups. Both inflate overloads lead into bind. bind looks
 * up each required child by id and casts it, then either builds the binding or throws an exception
 * naming the first id it could not find. The private constructor sets the root and child
 * references once, so a binding stays tied to the view tree it was built from.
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
import com.quaravex.nitro.templates.DynamicEditText;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellEditTexts;

import app.version.MiscUtils;

public final class RenderableCellEdittextsBinding implements ViewBinding {
  @NonNull
  private final RenderableCellEditTexts rootView;

  @NonNull
  public final DynamicEditText bottomEditText;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final DynamicTextView linkTextView;

  @NonNull
  public final DynamicEditText topEditText;

  private RenderableCellEdittextsBinding(@NonNull RenderableCellEditTexts rootView,
      @NonNull DynamicEditText bottomEditText, @NonNull DynamicButton buttonPositive,
      @NonNull DynamicTextView linkTextView, @NonNull DynamicEditText topEditText) {
    this.rootView = rootView;
    this.bottomEditText = bottomEditText;
    this.buttonPositive = buttonPositive;
    this.linkTextView = linkTextView;
    this.topEditText = topEditText;
  }

  @Override
  @NonNull
  public RenderableCellEditTexts getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellEdittextsBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so it gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellEdittextsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately below, and passing true requires a non-null parent, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.renderable_cell_edittexts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellEdittextsBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so when a lookup returns null and the block is left, the
    // message below names that exact view. For example, if bottomEditText is found but
    // button_positive is not, the error names button_positive.
    int id;
    missingId: {
      id = R.id.bottomEditText;
      DynamicEditText bottomEditText = (DynamicEditText) MiscUtils.findViewInChildren(rootView, id);
      if (bottomEditText == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.linkTextView;
      DynamicTextView linkTextView = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (linkTextView == null) {
        break missingId;
      }

      id = R.id.topEditText;
      DynamicEditText topEditText = (DynamicEditText) MiscUtils.findViewInChildren(rootView, id);
      if (topEditText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a
      // RenderableCellEditTexts, even when every child was found.
      return new RenderableCellEdittextsBinding((RenderableCellEditTexts) rootView, bottomEditText,
          buttonPositive, linkTextView, topEditText);
    }
    // This is reached only through a break. getResourceName turns the numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
