/*
 * Binds the renderable_cell_checkbox layout, exposing a checkbox, a subtitle text view and a
 * switch under a RenderableCellCheckbox root. The inflate overloads produce the root and defer to
 * bind. bind resolves checkbox, text_view_subtitle and toggle in that order and throws a
 * NullPointerException naming the first one not found.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicCheckBox;
import com.quaravex.nitro.templates.DynamicSwitch;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellCheckbox;

import app.version.MiscUtils;

public final class RenderableCellCheckboxBinding {
  private final RenderableCellCheckbox rootView;

  public final DynamicCheckBox checkbox;

  public final DynamicTextView textViewSubtitle;

  /**
   * Required like checkbox; bind fails if either id is absent from the layout.
   */
  public final DynamicSwitch toggle;

  private RenderableCellCheckboxBinding(RenderableCellCheckbox rootView,
      DynamicCheckBox checkbox, DynamicTextView textViewSubtitle,
      DynamicSwitch toggle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.textViewSubtitle = textViewSubtitle;
    this.toggle = toggle;
  }

  public RenderableCellCheckbox getRoot() {
    return rootView;
  }

  public static RenderableCellCheckboxBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellCheckboxBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellCheckboxBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // Checked first, so a layout missing every child reports checkbox.
      id = R.id.checkbox;
      DynamicCheckBox checkbox = (DynamicCheckBox) MiscUtils.findViewInChildren(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      // Reached only after checkbox and text_view_subtitle were found; a missing switch yields a
      // message naming toggle.
      id = R.id.toggle;
      DynamicSwitch toggle = (DynamicSwitch) MiscUtils.findViewInChildren(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      return new RenderableCellCheckboxBinding((RenderableCellCheckbox) rootView, checkbox,
          textViewSubtitle, toggle);
    }
    // Control reaches this point only through a break; getResourceName converts the int id into
    // its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
