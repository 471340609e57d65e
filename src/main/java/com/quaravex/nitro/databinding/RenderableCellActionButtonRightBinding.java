/*
 * Binds the renderable_cell_action_button_right layout, whose RenderableCellActionButtonRight root
 * holds a button, an image view and subtitle and title text views. Either inflate overload creates
 * the tree and calls bind, which resolves the four children by id one after another. It keeps the
 * most recent id in a local so the thrown NullPointerException can name the missing one. No holder
 * is built unless every lookup succeeds.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellActionButtonRight;

import app.version.MiscUtils;

public final class RenderableCellActionButtonRightBinding {
  private final RenderableCellActionButtonRight rootView;

  public final DynamicButton buttonAction;

  public final DynamicImageView imageView;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellActionButtonRightBinding(RenderableCellActionButtonRight rootView,
      DynamicButton buttonAction, DynamicImageView imageView,
      DynamicTextView textViewSubtitle, DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  public RenderableCellActionButtonRight getRoot() {
    return rootView;
  }

  public static RenderableCellActionButtonRightBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since the attach step calls addView on
   * it.
   */
  public static RenderableCellActionButtonRightBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_action_button_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellActionButtonRightBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // Each step overwrites id before its lookup, so at the exception below id equals the id
      // whose lookup returned null.
      id = R.id.button_action;
      DynamicButton buttonAction = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      // If button_action, image_view and text_view_subtitle are present but text_view_title is
      // absent, the block exits here and the message names text_view_title.
      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Fields are assigned only from lookups already checked for null, so a returned holder has
      // no null child fields.
      return new RenderableCellActionButtonRightBinding((RenderableCellActionButtonRight) rootView,
          buttonAction, imageView, textViewSubtitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
