/*
 * Binds the renderable_cell_action layout to typed fields for an action image, action text,
 * description and title inside a RenderableCellAction root. Inflation yields the root, and bind
 * fetches the four children through MiscUtils.findViewInChildren in that order. It returns a
 * holder only when all four are present and otherwise throws a NullPointerException that names the
 * first absent id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellAction;

import app.version.MiscUtils;

public final class RenderableCellActionBinding {
  private final RenderableCellAction rootView;

  public final AppCompatImageView actionImage;

  public final DynamicTextView actionText;

  public final DynamicTextView description;

  public final DynamicTextView title;

  private RenderableCellActionBinding(RenderableCellAction rootView,
      AppCompatImageView actionImage, DynamicTextView actionText,
      DynamicTextView description, DynamicTextView title) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.actionText = actionText;
    this.description = description;
    this.title = title;
  }

  public RenderableCellAction getRoot() {
    return rootView;
  }

  /**
   * Convenience form that delegates with a null parent and no attachment.
   */
  public static RenderableCellActionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellActionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_action, parent, false);
    if (attachToParent) {
      // The inflater does not attach because false was passed above, so this is the only place the
      // root joins parent.
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellActionBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // Order matters for the error: if actionImage and title are both absent, the message names
      // actionImage because the block exits at the first null.
      id = R.id.actionImage;
      AppCompatImageView actionImage = (AppCompatImageView) MiscUtils.findViewInChildren(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.actionText;
      DynamicTextView actionText = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens last, after all four children are found.
      return new RenderableCellActionBinding((RenderableCellAction) rootView, actionImage,
          actionText, description, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
