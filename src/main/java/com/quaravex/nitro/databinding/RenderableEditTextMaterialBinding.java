/*
 * Binds the renderable_edit_text_material layout to six children under a
 * RenderableEditTextMaterial root: a submit DynamicButton, a terms DynamicCheckBox, a
 * TextInputEditText inside a TextInputLayout, a ProgressBar and a TextView for the checkbox error.
 * The inflate overloads create the tree, optionally attach it to parent, and then call bind. bind
 * looks up the six IDs in field order and throws naming the first one that is absent, so a
 * returned binding has all six fields set. Each lookup also casts to the field's type, so a view
 * with the right ID but the wrong class fails with ClassCastException.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicCheckBox;
import com.quaravex.nitro.templates.RenderableEditTextMaterial;

import app.version.MiscUtils;

public final class RenderableEditTextMaterialBinding implements ViewBinding {
  @NonNull
  private final RenderableEditTextMaterial rootView;

  @NonNull
  public final DynamicButton btnSubmit;

  @NonNull
  public final DynamicCheckBox cbTerms;

  @NonNull
  public final TextInputEditText etInput;

  @NonNull
  public final TextInputLayout etLayout;

  @NonNull
  public final ProgressBar pbLoader;

  @NonNull
  public final TextView tvErrorCheckbox;

  private RenderableEditTextMaterialBinding(@NonNull RenderableEditTextMaterial rootView,
      @NonNull DynamicButton btnSubmit, @NonNull DynamicCheckBox cbTerms,
      @NonNull TextInputEditText etInput, @NonNull TextInputLayout etLayout,
      @NonNull ProgressBar pbLoader, @NonNull TextView tvErrorCheckbox) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.cbTerms = cbTerms;
    this.etInput = etInput;
    this.etLayout = etLayout;
    this.pbLoader = pbLoader;
    this.tvErrorCheckbox = tvErrorCheckbox;
  }

  @Override
  @NonNull
  public RenderableEditTextMaterial getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableEditTextMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the root's layout_ attributes are not applied at
    // inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableEditTextMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's root; attaching, if requested, is
    // done on the next lines.
    View root = inflater.inflate(R.layout.renderable_edit_text_material, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException. The view is attached
      // before binding, so a bind failure leaves it in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableEditTextMaterialBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // A failed lookup breaks to the throw with id still set to the ID being tried. For example,
    // with btnSubmit, cbTerms and etInput found but etLayout missing, id is R.id.etLayout and
    // pbLoader and tvErrorCheckbox are never looked up.
    missingId: {
      id = R.id.btnSubmit;
      DynamicButton btnSubmit = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.cbTerms;
      DynamicCheckBox cbTerms = (DynamicCheckBox) MiscUtils.findViewInChildren(rootView, id);
      if (cbTerms == null) {
        break missingId;
      }

      id = R.id.etInput;
      // etInput is found by its own ID from the root, not through etLayout, even though the layout
      // field comes after it in the lookup order.
      TextInputEditText etInput = (TextInputEditText) MiscUtils.findViewInChildren(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.etLayout;
      TextInputLayout etLayout = (TextInputLayout) MiscUtils.findViewInChildren(rootView, id);
      if (etLayout == null) {
        break missingId;
      }

      id = R.id.pbLoader;
      ProgressBar pbLoader = (ProgressBar) MiscUtils.findViewInChildren(rootView, id);
      if (pbLoader == null) {
        break missingId;
      }

      id = R.id.tvErrorCheckbox;
      TextView tvErrorCheckbox = (TextView) MiscUtils.findViewInChildren(rootView, id);
      if (tvErrorCheckbox == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The root cast throws ClassCastException if the
      // root is not a RenderableEditTextMaterial.
      return new RenderableEditTextMaterialBinding((RenderableEditTextMaterial) rootView, btnSubmit,
          cbTerms, etInput, etLayout, pbLoader, tvErrorCheckbox);
    }
    // The int ID is resolved to its package:type/entry name so the message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
