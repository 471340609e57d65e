/*
 * Gives typed access to the views of the dialog_layout_standard layout, which includes a text
 * input with its surrounding layout and description, an image view and a message section. inflate
 * builds the tree and passes its root to bind. bind looks up each required child by id in a fixed
 * order and throws naming the first id not found. Otherwise it hands every view to the private
 * constructor. The root itself is also exposed as dialogContainer, so that field and getRoot
 * return the same NestedScrollView.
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
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;

import app.version.MiscUtils;

public final class DialogLayoutStandardBinding {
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
   * Not found by id: bind fills it by casting the root, so it can never be reported missing and is
   * always the same object as getRoot().
   */
  @NonNull
  public final NestedScrollView dialogContainer;

  @NonNull
  public final ConstraintLayout dialogLayout;

  @NonNull
  public final TextInputEditText etVoucherInput;

  @NonNull
  public final RecyclerView footerSection;

  @NonNull
  public final LinearLayout headerSection;

  @NonNull
  public final SimpleDraweeView imageView;

  @NonNull
  public final DynamicTextView inputDescription;

  @NonNull
  public final LinearLayout messageSection;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicImageView titleIconImageView;

  @NonNull
  public final DialogWebView webViewDialogFooter;

  @NonNull
  public final DialogWebView webViewHeader;

  @NonNull
  public final DialogWebView webViewMessage;

  /**
   * Private, reached only from bind once all lookups have returned non-null views.
   */
  private DialogLayoutStandardBinding(@NonNull NestedScrollView rootView,
      @NonNull DynamicButton buttonNegative, @NonNull DynamicButton buttonNeutral,
      @NonNull DynamicButton buttonPositive, @NonNull LinearLayout buttonSection,
      @NonNull NestedScrollView dialogContainer, @NonNull ConstraintLayout dialogLayout,
      @NonNull TextInputEditText etVoucherInput, @NonNull RecyclerView footerSection,
      @NonNull LinearLayout headerSection, @NonNull SimpleDraweeView imageView,
      @NonNull DynamicTextView inputDescription, @NonNull LinearLayout messageSection,
      @NonNull TextInputLayout textInputLayout, @NonNull DynamicTextView textViewTitle,
      @NonNull DynamicImageView titleIconImageView, @NonNull DialogWebView webViewDialogFooter,
      @NonNull DialogWebView webViewHeader, @NonNull DialogWebView webViewMessage) {
    this.rootView = rootView;
    this.buttonNegative = buttonNegative;
    this.buttonNeutral = buttonNeutral;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.dialogContainer = dialogContainer;
    this.dialogLayout = dialogLayout;
    this.etVoucherInput = etVoucherInput;
    this.footerSection = footerSection;
    this.headerSection = headerSection;
    this.imageView = imageView;
    this.inputDescription = inputDescription;
    this.messageSection = messageSection;
    this.textInputLayout = textInputLayout;
    this.textViewTitle = textViewTitle;
    this.titleIconImageView = titleIconImageView;
    this.webViewDialogFooter = webViewDialogFooter;
    this.webViewHeader = webViewHeader;
    this.webViewMessage = webViewMessage;
  }

  /**
   * Returns the NestedScrollView bind received; after the one-argument inflate it is unattached,
   * so the caller must add it to a parent or window.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so LayoutInflater drops the root element's layout attributes.
   */
  @NonNull
  public static DialogLayoutStandardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout parameters; the explicit addView
    // below is the only place the root gets attached.
    View root = inflater.inflate(R.layout.dialog_layout_standard, parent, false);
    // Requires a non-null parent when true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true, the root is already in parent before bind runs, so a missing
    // view leaves it attached as the exception propagates.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, provided the root is a NestedScrollView and every id
   * below is found under it.
   */
  @NonNull
  public static DialogLayoutStandardBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break jumps past the return inside this block to the throw. Because id is reassigned
    // before every lookup, it names the view whose lookup came back null.
    missingId: {
      id = R.id.button_negative;
      DynamicButton buttonNegative = MiscUtils.findViewInChildren(rootView, id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_neutral;
      DynamicButton buttonNeutral = MiscUtils.findViewInChildren(rootView, id);
      if (buttonNeutral == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = MiscUtils.findViewInChildren(rootView, id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.button_section;
      LinearLayout buttonSection = MiscUtils.findViewInChildren(rootView, id);
      if (buttonSection == null) {
        break missingId;
      }

      // The cast comes after the four button lookups. A root of another type that also lacks a
      // button reports the missing button first; with all buttons present, it fails here with
      // ClassCastException.
      NestedScrollView dialogContainer = (NestedScrollView) rootView;

      id = R.id.dialog_layout;
      ConstraintLayout dialogLayout = MiscUtils.findViewInChildren(rootView, id);
      if (dialogLayout == null) {
        break missingId;
      }

      // Example: if the layout lacks et_voucher_input, id equals R.id.et_voucher_input at the
      // break and the message ends with that resource name. footer_section and every later id are
      // never looked up.
      id = R.id.et_voucher_input;
      TextInputEditText etVoucherInput = MiscUtils.findViewInChildren(rootView, id);
      if (etVoucherInput == null) {
        break missingId;
      }

      id = R.id.footer_section;
      RecyclerView footerSection = MiscUtils.findViewInChildren(rootView, id);
      if (footerSection == null) {
        break missingId;
      }

      id = R.id.header_section;
      LinearLayout headerSection = MiscUtils.findViewInChildren(rootView, id);
      if (headerSection == null) {
        break missingId;
      }

      id = R.id.image_view;
      SimpleDraweeView imageView = MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.input_description;
      DynamicTextView inputDescription = MiscUtils.findViewInChildren(rootView, id);
      if (inputDescription == null) {
        break missingId;
      }

      id = R.id.message_section;
      LinearLayout messageSection = MiscUtils.findViewInChildren(rootView, id);
      if (messageSection == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = MiscUtils.findViewInChildren(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.title_icon_image_view;
      DynamicImageView titleIconImageView = MiscUtils.findViewInChildren(rootView, id);
      if (titleIconImageView == null) {
        break missingId;
      }

      id = R.id.web_view_dialog_footer;
      DialogWebView webViewDialogFooter = MiscUtils.findViewInChildren(rootView, id);
      if (webViewDialogFooter == null) {
        break missingId;
      }

      id = R.id.web_view_header;
      DialogWebView webViewHeader = MiscUtils.findViewInChildren(rootView, id);
      if (webViewHeader == null) {
        break missingId;
      }

      id = R.id.web_view_message;
      DialogWebView webViewMessage = MiscUtils.findViewInChildren(rootView, id);
      if (webViewMessage == null) {
        break missingId;
      }

      // Second cast of the same root; it cannot fail here, because the same cast for
      // dialogContainer has already succeeded.
      return new DialogLayoutStandardBinding((NestedScrollView) rootView, buttonNegative,
          buttonNeutral, buttonPositive, buttonSection, dialogContainer, dialogLayout,
          etVoucherInput, footerSection, headerSection, imageView, inputDescription, messageSection,
          textInputLayout, textViewTitle, titleIconImageView, webViewDialogFooter, webViewHeader,
          webViewMessage);
    }
    // Runs only after a break; getResourceName maps the id back to its package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, which also propagates out of both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
