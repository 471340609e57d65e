/*
 * Binds the dialog footer layout: a checkbox, a switch, a warning row of image and text, and a
 * footer web view under a ConstraintLayout root. The inflate methods only create the root and
 * delegate to bind. bind requires all six children and stops at the first missing one, reporting
 * its resource name. Callers get the views as public final fields that stay fixed for the
 * binding's life.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicCheckBox;
import com.quaravex.nitro.templates.DynamicSwitch;
import com.quaravex.nitro.templates.DynamicTextView;

public final class DialogFooterItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicCheckBox checkbox;

  @NonNull
  public final DynamicSwitch toggle;

  @NonNull
  public final AppCompatImageView warningImage;

  @NonNull
  public final LinearLayout warningLayout;

  @NonNull
  public final DynamicTextView warningTextView;

  /**
   * Typed as DialogWebView, so a view of another class under this id fails the assignment in bind.
   */
  @NonNull
  public final DialogWebView webViewFooter;

  private DialogFooterItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicCheckBox checkbox, @NonNull DynamicSwitch toggle,
      @NonNull AppCompatImageView warningImage, @NonNull LinearLayout warningLayout,
      @NonNull DynamicTextView warningTextView, @NonNull DialogWebView webViewFooter) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.toggle = toggle;
    this.warningImage = warningImage;
    this.warningLayout = warningLayout;
    this.warningTextView = warningTextView;
    this.webViewFooter = webViewFooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFooterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root; the caller attaches it if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFooterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for layout params but is never attached by inflate
    // itself; only attachToParent triggers addView.
    View root = inflater.inflate(R.layout.dialog_footer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFooterItemBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup makes the block's exit value the missing ID; for example, if
    // the warning text view is absent, id is R.id.warning_text_view when the break happens.
    missingId: {
      id = R.id.checkbox;
      // findChildViewById searches below rootView, so a matching id on the root itself is not
      // found.
      DynamicCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.toggle;
      DynamicSwitch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.warning_image;
      AppCompatImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warning_layout;
      LinearLayout warningLayout = ViewBindings.findChildViewById(rootView, id);
      if (warningLayout == null) {
        break missingId;
      }

      id = R.id.warning_text_view;
      DynamicTextView warningTextView = ViewBindings.findChildViewById(rootView, id);
      if (warningTextView == null) {
        break missingId;
      }

      id = R.id.web_view_footer;
      DialogWebView webViewFooter = ViewBindings.findChildViewById(rootView, id);
      if (webViewFooter == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the binding is only constructed once every lookup
      // above has succeeded.
      return new DialogFooterItemBinding((ConstraintLayout) rootView, checkbox, toggle, warningImage,
          warningLayout, warningTextView, webViewFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
