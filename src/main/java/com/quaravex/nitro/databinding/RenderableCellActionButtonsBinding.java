/*
 * Binds the renderable_cell_action_buttons layout: a RenderableCellActionButtons root with
 * headline, title and description text, a left and a right action button each with its own label,
 * and a Guideline. Inflation goes through bind, which fetches eight children in a fixed order and
 * throws a NullPointerException naming the first id that comes back null. The holder is created
 * with the cast root only when all eight are found.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Guideline;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellActionButtons;

import app.version.MiscUtils;

public final class RenderableCellActionButtonsBinding {
  private final RenderableCellActionButtons rootView;

  public final DynamicTextView description;

  public final DynamicTextView headline;

  public final DynamicButton leftActionButton;

  public final DynamicTextView leftActionButtonLabel;

  public final DynamicButton rightActionButton;

  public final DynamicTextView rightActionButtonLabel;

  public final DynamicTextView title;

  /**
   * A ConstraintLayout Guideline, bound and required like the visible children, so a layout
   * lacking view_guideline cannot be bound.
   */
  public final Guideline viewGuideline;

  private RenderableCellActionButtonsBinding(RenderableCellActionButtons rootView,
      DynamicTextView description, DynamicTextView headline,
      DynamicButton leftActionButton, DynamicTextView leftActionButtonLabel,
      DynamicButton rightActionButton, DynamicTextView rightActionButtonLabel,
      DynamicTextView title, Guideline viewGuideline) {
    this.rootView = rootView;
    this.description = description;
    this.headline = headline;
    this.leftActionButton = leftActionButton;
    this.leftActionButtonLabel = leftActionButtonLabel;
    this.rightActionButton = rightActionButton;
    this.rightActionButtonLabel = rightActionButtonLabel;
    this.title = title;
    this.viewGuideline = viewGuideline;
  }

  public RenderableCellActionButtons getRoot() {
    return rootView;
  }

  public static RenderableCellActionButtonsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellActionButtonsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params for that parent type
    // and leaves placement to the attach step below.
    View root = inflater.inflate(R.layout.renderable_cell_action_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellActionButtonsBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // Eight lookups follow the same pattern; id is reassigned before each one so the error path
      // can report which one failed.
      id = R.id.description;
      DynamicTextView description = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.headline;
      DynamicTextView headline = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (headline == null) {
        break missingId;
      }

      // Each button is looked up just before its label, so a layout missing both leftActionButton
      // and its label reports leftActionButton.
      id = R.id.leftActionButton;
      DynamicButton leftActionButton = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (leftActionButton == null) {
        break missingId;
      }

      id = R.id.leftActionButtonLabel;
      DynamicTextView leftActionButtonLabel = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (leftActionButtonLabel == null) {
        break missingId;
      }

      id = R.id.rightActionButton;
      DynamicButton rightActionButton = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (rightActionButton == null) {
        break missingId;
      }

      id = R.id.rightActionButtonLabel;
      DynamicTextView rightActionButtonLabel = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (rightActionButtonLabel == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is the last check. Reaching it means the seven earlier children were all found, so a
      // failure here names view_guideline.
      id = R.id.view_guideline;
      Guideline viewGuideline = (Guideline) MiscUtils.findViewInChildren(rootView, id);
      if (viewGuideline == null) {
        break missingId;
      }

      // The root cast comes only after all eight checks, so a root of another class throws
      // ClassCastException only once every child is present.
      return new RenderableCellActionButtonsBinding((RenderableCellActionButtons) rootView,
          description, headline, leftActionButton, leftActionButtonLabel, rightActionButton,
          rightActionButtonLabel, title, viewGuideline);
    }
    // getResourceName converts the int id into its package:type/entry name before it is appended
    // to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
