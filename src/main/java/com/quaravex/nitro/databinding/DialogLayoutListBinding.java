/*
 * Gives typed access to the views of the dialog_layout_list layout. inflate builds the view tree
 * from that layout and passes its root to bind. bind looks up each required child by id in a fixed
 * order and stops at the first one that comes back null, throwing with that id's resource name.
 * Otherwise it hands every view to the private constructor. Because only bind reaches the
 * constructor, every public field refers to a view found under the root that getRoot returns, and
 * that root must be a NestedScrollView.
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

import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImage;
import com.quaravex.nitro.templates.RenderableRecyclerView;
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView;

import app.version.MiscUtils;

public final class DialogLayoutListBinding {
  /**
   * Root of the bound tree: the same view bind received, exposed only through getRoot.
   */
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

  @NonNull
  public final ConstraintLayout dialogLayout;

  @NonNull
  public final DynamicTextView empty;

  @NonNull
  public final RecyclerView footerSection;

  @NonNull
  public final DynamicImageView headerImageView;

  @NonNull
  public final LinearLayout headerSection;

  @NonNull
  public final DynamicTextView headerTextViewSubtitle;

  @NonNull
  public final DynamicTextView headerTextViewTitle;

  @NonNull
  public final RenderableRecyclerView list;

  @NonNull
  public final RenderableCellImage listHeader;

  @NonNull
  public final FocusAwareRecyclerView recycleView;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicImageView titleIconImageView;

  @NonNull
  public final DialogWebView webViewBody;

  @NonNull
  public final DialogWebView webViewHeader;

  private DialogLayoutListBinding(@NonNull NestedScrollView rootView,
      @NonNull DynamicButton buttonNegative, @NonNull DynamicButton buttonNeutral,
      @NonNull DynamicButton buttonPositive, @NonNull LinearLayout buttonSection,
      @NonNull ConstraintLayout dialogLayout, @NonNull DynamicTextView empty,
      @NonNull RecyclerView footerSection, @NonNull DynamicImageView headerImageView,
      @NonNull LinearLayout headerSection, @NonNull DynamicTextView headerTextViewSubtitle,
      @NonNull DynamicTextView headerTextViewTitle, @NonNull RenderableRecyclerView list,
      @NonNull RenderableCellImage listHeader, @NonNull FocusAwareRecyclerView recycleView,
      @NonNull DynamicTextView textViewTitle, @NonNull DynamicImageView titleIconImageView,
      @NonNull DialogWebView webViewBody, @NonNull DialogWebView webViewHeader) {
    this.rootView = rootView;
    this.buttonNegative = buttonNegative;
    this.buttonNeutral = buttonNeutral;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.dialogLayout = dialogLayout;
    this.empty = empty;
    this.footerSection = footerSection;
    this.headerImageView = headerImageView;
    this.headerSection = headerSection;
    this.headerTextViewSubtitle = headerTextViewSubtitle;
    this.headerTextViewTitle = headerTextViewTitle;
    this.list = list;
    this.listHeader = listHeader;
    this.recycleView = recycleView;
    this.textViewTitle = textViewTitle;
    this.titleIconImageView = titleIconImageView;
    this.webViewBody = webViewBody;
    this.webViewHeader = webViewHeader;
  }

  /**
   * Returns the root given to bind; after the one-argument inflate it has no parent, so the caller
   * must attach it somewhere.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so LayoutInflater drops the layout attributes declared on the
   * layout's root element.
   */
  @NonNull
  public static DialogLayoutListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets LayoutInflater build layout parameters for
    // the root from parent without adding it; the add is done explicitly below.
    View root = inflater.inflate(R.layout.dialog_layout_list, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a view is missing the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any tree already inflated, not only one from inflate, as long as every id below is
   * found under rootView and the root is a NestedScrollView.
   */
  @NonNull
  public static DialogLayoutListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break leaves this labeled block and skips its return, so control reaches only the throw
    // after it. id is reassigned before every lookup, so at that point it names the view whose
    // lookup returned null.
    missingId: {
      id = R.id.button_negative;
      DynamicButton buttonNegative = MiscUtils.findViewInChildren(rootView, id);
      if (buttonNegative == null) {
        break missingId;
      }

      // Example: if button_negative is found but button_neutral is not, id still holds
      // R.id.button_neutral at the break. The message ends with button_neutral's resource name,
      // and none of the later views are looked up.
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

      id = R.id.dialog_layout;
      ConstraintLayout dialogLayout = MiscUtils.findViewInChildren(rootView, id);
      if (dialogLayout == null) {
        break missingId;
      }

      // Framework id rather than an app id, so the layout must declare it as @android:id/empty,
      // and a missing view is reported under the android package.
      id = android.R.id.empty;
      DynamicTextView empty = MiscUtils.findViewInChildren(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.footer_section;
      RecyclerView footerSection = MiscUtils.findViewInChildren(rootView, id);
      if (footerSection == null) {
        break missingId;
      }

      id = R.id.header_image_view;
      DynamicImageView headerImageView = MiscUtils.findViewInChildren(rootView, id);
      if (headerImageView == null) {
        break missingId;
      }

      id = R.id.header_section;
      LinearLayout headerSection = MiscUtils.findViewInChildren(rootView, id);
      if (headerSection == null) {
        break missingId;
      }

      id = R.id.header_text_view_subtitle;
      DynamicTextView headerTextViewSubtitle = MiscUtils.findViewInChildren(rootView, id);
      if (headerTextViewSubtitle == null) {
        break missingId;
      }

      id = R.id.header_text_view_title;
      DynamicTextView headerTextViewTitle = MiscUtils.findViewInChildren(rootView, id);
      if (headerTextViewTitle == null) {
        break missingId;
      }

      id = R.id.list;
      RenderableRecyclerView list = MiscUtils.findViewInChildren(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.list_header;
      RenderableCellImage listHeader = MiscUtils.findViewInChildren(rootView, id);
      if (listHeader == null) {
        break missingId;
      }

      id = R.id.recycleView;
      FocusAwareRecyclerView recycleView = MiscUtils.findViewInChildren(rootView, id);
      if (recycleView == null) {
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

      id = R.id.web_view_body;
      DialogWebView webViewBody = MiscUtils.findViewInChildren(rootView, id);
      if (webViewBody == null) {
        break missingId;
      }

      id = R.id.web_view_header;
      DialogWebView webViewHeader = MiscUtils.findViewInChildren(rootView, id);
      if (webViewHeader == null) {
        break missingId;
      }

      // rootView is cast only here, after every lookup succeeded; a root that is not a
      // NestedScrollView fails with ClassCastException instead of the missing-view message.
      return new DialogLayoutListBinding((NestedScrollView) rootView, buttonNegative, buttonNeutral,
          buttonPositive, buttonSection, dialogLayout, empty, footerSection, headerImageView,
          headerSection, headerTextViewSubtitle, headerTextViewTitle, list, listHeader, recycleView,
          textViewTitle, titleIconImageView, webViewBody, webViewHeader);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces as an unchecked NullPointerException from bind and from both inflate overloads, so
    // a layout missing any of these ids cannot be bound at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
