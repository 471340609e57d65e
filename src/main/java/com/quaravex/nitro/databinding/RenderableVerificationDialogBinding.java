/*
 * Wraps the views of the renderable_verification_dialog layout so callers reach each child through
 * a typed final field instead of repeated id lookups. Either inflate overload inflates that layout
 * and hands its root to bind, which looks up each required child by id, casts it to its widget
 * type and passes all of them to the private constructor. Bind stops at the first id whose lookup
 * returns null and throws a NullPointerException naming that id's resource, so a binding is never
 * built with a missing view. The root itself must be a RenderableVerificationDialog, or the casts
 * in bind fail with ClassCastException.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableVerificationDialog;

import app.version.MiscUtils;

public final class RenderableVerificationDialogBinding {
  /**
   * Kept private; callers reach this same object through getRoot or through the public
   * dialogContainer field.
   */
  @NonNull
  private final RenderableVerificationDialog rootView;

  @NonNull
  public final DynamicButton action;

  @NonNull
  public final DynamicButton buttonNegative;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final ConstraintLayout buttonSection;

  @NonNull
  public final DynamicTextView description;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final RenderableVerificationDialog dialogContainer;

  @NonNull
  public final DynamicTextView info;

  @NonNull
  public final TextInputLayout input;

  @NonNull
  public final DynamicTextView inputDescription;

  @NonNull
  public final DynamicTextView message2;

  @NonNull
  public final LinearLayout messageSection;

  @NonNull
  public final LinearLayout messageSection2;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View separator;

  @NonNull
  public final View separator2;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicTextView textViewTitle2;

  /**
   * Only bind calls this, after every child lookup has returned a view, so each stored reference
   * is non-null; the constructor only stores them.
   */
  private RenderableVerificationDialogBinding(@NonNull RenderableVerificationDialog rootView,
      @NonNull DynamicButton action, @NonNull DynamicButton buttonNegative,
      @NonNull DynamicButton buttonPositive, @NonNull ConstraintLayout buttonSection,
      @NonNull DynamicTextView description, @NonNull RenderableVerificationDialog dialogContainer,
      @NonNull DynamicTextView info, @NonNull TextInputLayout input,
      @NonNull DynamicTextView inputDescription, @NonNull DynamicTextView message2,
      @NonNull LinearLayout messageSection, @NonNull LinearLayout messageSection2,
      @NonNull ProgressBar progressBar, @NonNull View separator, @NonNull View separator2,
      @NonNull DynamicTextView textViewTitle, @NonNull DynamicTextView textViewTitle2) {
    this.rootView = rootView;
    this.action = action;
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.description = description;
    this.dialogContainer = dialogContainer;
    this.info = info;
    this.input = input;
    this.inputDescription = inputDescription;
    this.message2 = message2;
    this.messageSection = messageSection;
    this.messageSection2 = messageSection2;
    this.progressBar = progressBar;
    this.separator = separator;
    this.separator2 = separator2;
    this.textViewTitle = textViewTitle;
    this.textViewTitle2 = textViewTitle2;
  }

  @NonNull
  public RenderableVerificationDialog getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and nothing attached, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static RenderableVerificationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableVerificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it; attachToRoot is
    // false so that inflate returns the layout's root rather than the parent, and any attaching is
    // done by the addView below.
    View root = inflater.inflate(R.layout.renderable_verification_dialog, parent, false);
    // When attachToParent is true the parent must be non-null, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableVerificationDialogBinding bind(@NonNull View rootView) {
    // The id of the first missing view is reported in the exception below.
    int id;
    // Each lookup assigns id before searching, so when a break leaves this block id still holds
    // the id that was not found. For example, if button_positive is absent, the two checks before
    // it pass, id is R.id.button_positive at the break, and the exception names that resource.
    missingId: {
      id = R.id.action;
      DynamicButton action = (DynamicButton) MiscUtils.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.button_negative;
      DynamicButton buttonNegative = (DynamicButton) MiscUtils.findChildViewById(rootView, id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = (DynamicButton) MiscUtils.findChildViewById(rootView, id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.button_section;
      ConstraintLayout buttonSection = (ConstraintLayout) MiscUtils.findChildViewById(rootView, id);
      if (buttonSection == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = (DynamicTextView) MiscUtils.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The root is used directly here instead of being searched for; a root of another type
      // raises ClassCastException at this cast.
      RenderableVerificationDialog dialogContainer = (RenderableVerificationDialog) rootView;

      id = R.id.info;
      DynamicTextView info = (DynamicTextView) MiscUtils.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputLayout input = (TextInputLayout) MiscUtils.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_description;
      DynamicTextView inputDescription = (DynamicTextView) MiscUtils.findChildViewById(rootView, id);
      if (inputDescription == null) {
        break missingId;
      }

      id = R.id.message2;
      DynamicTextView message2 = (DynamicTextView) MiscUtils.findChildViewById(rootView, id);
      if (message2 == null) {
        break missingId;
      }

      id = R.id.message_section;
      LinearLayout messageSection = (LinearLayout) MiscUtils.findChildViewById(rootView, id);
      if (messageSection == null) {
        break missingId;
      }

      id = R.id.message_section2;
      LinearLayout messageSection2 = (LinearLayout) MiscUtils.findChildViewById(rootView, id);
      if (messageSection2 == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) MiscUtils.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.separator;
      // Separators are kept as plain View, so their lookups need no cast.
      View separator = MiscUtils.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = MiscUtils.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.text_view_title2;
      DynamicTextView textViewTitle2 = (DynamicTextView) MiscUtils.findChildViewById(rootView, id);
      if (textViewTitle2 == null) {
        break missingId;
      }

      // Reached only when all sixteen id lookups returned a view; the root is passed twice, once
      // as rootView and once as dialogContainer.
      return new RenderableVerificationDialogBinding((RenderableVerificationDialog) rootView,
          action, buttonNegative, buttonPositive, buttonSection, description,
          dialogContainer, info, input, inputDescription, message2, messageSection,
          messageSection2, progressBar, separator, separator2, textViewTitle, textViewTitle2);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message,
    // and throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
