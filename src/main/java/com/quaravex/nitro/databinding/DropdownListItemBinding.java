/*
 * Gives typed access to the views of the dropdown_list_item layout. inflate builds the tree and
 * bind finds the check icon and the text by id, throwing with the name of the first one missing.
 * The root ConstraintLayout is exposed both through getRoot and as rootLayout.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.R;

import app.version.MiscUtils;

public final class DropdownListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final TextView itemText;

  /**
   * Not found by id; bind fills it by casting the root, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private DropdownListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkIcon, @NonNull TextView itemText,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.itemText = itemText;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DropdownListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DropdownListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; any attach is done by addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dropdown_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropdownListItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break skips the return and lands on the throw, with id naming the lookup that returned
    // null. For example, if only check_icon was found, id is R.id.item_text.
    missingId: {
      id = R.id.check_icon;
      ImageView checkIcon = MiscUtils.findViewInChildren(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.item_text;
      TextView itemText = MiscUtils.findViewInChildren(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, the cast throws ClassCastException, but only after
      // both lookups have succeeded.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new DropdownListItemBinding((ConstraintLayout) rootView, checkIcon, itemText,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
