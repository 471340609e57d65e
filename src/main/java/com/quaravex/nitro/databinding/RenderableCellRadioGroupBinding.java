/*
 * Binds the renderable_cell_radio_group layout. A positive button, a DynamicRadioGroup, and title
 * and subtitle text views are found by id under the root and stored as final fields beside the
 * root, cast to RenderableCellRadioGroup. bind is the single place that creates the binding; the
 * inflate overloads produce the view and pass it in.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicRadioGroup;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellRadioGroup;

import app.version.MiscUtils;

public final class RenderableCellRadioGroupBinding {
  public final DynamicButton buttonPositive;

  public final DynamicRadioGroup dynamicRadioGroup;

  private final RenderableCellRadioGroup rootView;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellRadioGroupBinding(RenderableCellRadioGroup rootView,
      DynamicButton buttonPositive, DynamicRadioGroup dynamicRadioGroup,
      DynamicTextView textViewSubtitle, DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.buttonPositive = buttonPositive;
    this.dynamicRadioGroup = dynamicRadioGroup;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public static RenderableCellRadioGroupBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Checks button_positive first, then dynamicRadioGroup, subtitle and title. Each null result
    // exits the block with id set to the id just searched, so the message names exactly one view.
    missingId: {
      id = R.id.button_positive;
      DynamicButton buttonPositive = MiscUtils.findViewInChildren(view, id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.dynamicRadioGroup;
      DynamicRadioGroup dynamicRadioGroup = MiscUtils.findViewInChildren(view, id);
      if (dynamicRadioGroup == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = MiscUtils.findViewInChildren(view, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = MiscUtils.findViewInChildren(view, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new RenderableCellRadioGroupBinding((RenderableCellRadioGroup) view, buttonPositive,
          dynamicRadioGroup, textViewSubtitle, textViewTitle);
    }
    // For example, a layout lacking only the radio group leaves id at R.id.dynamicRadioGroup. The
    // message then becomes the fixed prefix followed by that id's resource name.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellRadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root is created without a container's
    // layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellRadioGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_radio_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellRadioGroup getRootView() {
    return rootView;
  }

}
