/*
 * Binds the renderable_cell_language_dropdown_list layout, collecting an expand image, a spinner,
 * its card container and a title, all found by id under the root. Unlike the image-cell bindings,
 * the root itself is also exposed as the public linearLayout field, so linearLayout and
 * getRootView return the same object. inflate builds the layout and passes it through bind, which
 * throws if any of the four children is absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCardView;
import com.quaravex.nitro.templates.RenderableCellLanguageDropdownList;

import app.version.MiscUtils;

public final class RenderableCellLanguageDropdownListBinding {
  public final DynamicImageView expandImage;

  /**
   * Holds the root view itself, not a child. It is set from the same cast as rootView.
   */
  public final RenderableCellLanguageDropdownList linearLayout;

  private final RenderableCellLanguageDropdownList rootView;

  public final Spinner spinner;

  public final RenderableCardView spinnerCard;

  public final DynamicTextView title;

  private RenderableCellLanguageDropdownListBinding(RenderableCellLanguageDropdownList rootView,
      DynamicImageView expandImage, RenderableCellLanguageDropdownList linearLayout,
      Spinner spinner, RenderableCardView spinnerCard, DynamicTextView title) {
    this.rootView = rootView;
    this.expandImage = expandImage;
    this.linearLayout = linearLayout;
    this.spinner = spinner;
    this.spinnerCard = spinnerCard;
    this.title = title;
  }

  @NonNull
  public static RenderableCellLanguageDropdownListBinding bind(@NonNull View view) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    missingId: {
      id = R.id.expand_image;
      DynamicImageView expandImage = MiscUtils.findViewInChildren(view, id);
      if (expandImage == null) {
        break missingId;
      }

      // The root is cast here, before the spinner lookup. A root of the wrong class therefore
      // throws ClassCastException as soon as expand_image is found, and the spinner, card and
      // title are never searched.
      RenderableCellLanguageDropdownList linearLayout = (RenderableCellLanguageDropdownList) view;
      id = R.id.spinner;
      Spinner spinner = MiscUtils.findViewInChildren(view, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinner_card;
      RenderableCardView spinnerCard = MiscUtils.findViewInChildren(view, id);
      if (spinnerCard == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = MiscUtils.findViewInChildren(view, id);
      if (title == null) {
        break missingId;
      }

      return new RenderableCellLanguageDropdownListBinding((RenderableCellLanguageDropdownList) view,
          expandImage, linearLayout, spinner, spinnerCard, title);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RenderableCellLanguageDropdownListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static RenderableCellLanguageDropdownListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_language_dropdown_list, parent, false);
    // The root is added to parent before bind runs. If a child is missing, the exception is thrown
    // after the root has already been placed in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RenderableCellLanguageDropdownList getRootView() {
    return rootView;
  }

}
