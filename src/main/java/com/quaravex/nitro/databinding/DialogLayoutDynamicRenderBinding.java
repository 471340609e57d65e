/*
 * Binds the dynamic-render dialog layout: a NestedScrollView root holding a ConstraintLayout with
 * a title icon and text, a RenderableFrameLayout and a section of negative, neutral and positive
 * buttons. The inflate methods create the root and defer to bind. bind checks eight children in a
 * fixed order, takes the scroll container from the root itself, and throws naming the first
 * missing ID. The binding's fields are final once built.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableFrameLayout;

public final class DialogLayoutDynamicRenderBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final DynamicButton buttonNegative;

  @NonNull
  public final DynamicButton buttonNeutral;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final LinearLayout buttonSection;

  /**
   * Always the same object as rootView; bind takes it by casting the root, not by lookup.
   */
  @NonNull
  public final NestedScrollView dialogContainer;

  @NonNull
  public final ConstraintLayout dialogLayout;

  /**
   * Typed as RenderableFrameLayout; a view of another class under its id fails in bind.
   */
  @NonNull
  public final RenderableFrameLayout dialogRenderableView;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicImageView titleIconImageView;

  private DialogLayoutDynamicRenderBinding(@NonNull NestedScrollView rootView,
      @NonNull DynamicButton buttonNegative, @NonNull DynamicButton buttonNeutral,
      @NonNull DynamicButton buttonPositive, @NonNull LinearLayout buttonSection,
      @NonNull NestedScrollView dialogContainer, @NonNull ConstraintLayout dialogLayout,
      @NonNull RenderableFrameLayout dialogRenderableView, @NonNull DynamicTextView textViewTitle,
      @NonNull DynamicImageView titleIconImageView) {
    this.rootView = rootView;
    this.buttonNegative = buttonNegative;
    this.buttonNeutral = buttonNeutral;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.dialogContainer = dialogContainer;
    this.dialogLayout = dialogLayout;
    this.dialogRenderableView = dialogRenderableView;
    this.textViewTitle = textViewTitle;
    this.titleIconImageView = titleIconImageView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutDynamicRenderBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutDynamicRenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root itself is returned; parent only shapes its layout params
    // until the optional addView.
    View root = inflater.inflate(R.layout.dialog_layout_dynamic_render, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutDynamicRenderBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break carries the missing ID out; for example, a layout
    // lacking the title icon ends with id equal to R.id.title_icon_image_view.
    missingId: {
      id = R.id.button_negative;
      DynamicButton buttonNegative = ViewBindings.findChildViewById(rootView, id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_neutral;
      DynamicButton buttonNeutral = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeutral == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = ViewBindings.findChildViewById(rootView, id);
      if (buttonPositive == null) {
        break missingId;
      }

      // The button row is checked separately from the three buttons, so a layout that keeps the
      // buttons but loses this container still fails here.
      id = R.id.button_section;
      LinearLayout buttonSection = ViewBindings.findChildViewById(rootView, id);
      if (buttonSection == null) {
        break missingId;
      }

      // The scroll container is the root, which a child search does not cover, so it is cast
      // directly. A root of any other class throws ClassCastException.
      NestedScrollView dialogContainer = (NestedScrollView) rootView;

      id = R.id.dialog_layout;
      ConstraintLayout dialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogLayout == null) {
        break missingId;
      }

      id = R.id.dialog_renderable_view;
      RenderableFrameLayout dialogRenderableView = ViewBindings.findChildViewById(rootView, id);
      if (dialogRenderableView == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.title_icon_image_view;
      DynamicImageView titleIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (titleIconImageView == null) {
        break missingId;
      }

      return new DialogLayoutDynamicRenderBinding((NestedScrollView) rootView, buttonNegative,
          buttonNeutral, buttonPositive, buttonSection, dialogContainer, dialogLayout,
          dialogRenderableView, textViewTitle, titleIconImageView);
    }
    // getResourceName expands the int into package:type/name, so the thrown message names the
    // view, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
