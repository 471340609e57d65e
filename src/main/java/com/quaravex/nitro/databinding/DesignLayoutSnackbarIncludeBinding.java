/*
 * Binds the snackbar content layout, whose root is a CustomSnackbarContentLayout holding an action
 * button and a text view. The inflate methods produce a detached or attached root and hand it to
 * bind. bind checks the two children and exposes the root twice: as getRoot and as
 * snackbarContent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.CustomSnackbarContentLayout;
import com.quaravex.nitro.R;

public final class DesignLayoutSnackbarIncludeBinding implements ViewBinding {
  @NonNull
  private final CustomSnackbarContentLayout rootView;

  @NonNull
  public final Button snackbarAction;

  /**
   * Same object as rootView; bind fills both from the one root view.
   */
  @NonNull
  public final CustomSnackbarContentLayout snackbarContent;

  @NonNull
  public final TextView snackbarText;

  private DesignLayoutSnackbarIncludeBinding(@NonNull CustomSnackbarContentLayout rootView,
      @NonNull Button snackbarAction, @NonNull CustomSnackbarContentLayout snackbarContent,
      @NonNull TextView snackbarText) {
    this.rootView = rootView;
    this.snackbarAction = snackbarAction;
    this.snackbarContent = snackbarContent;
    this.snackbarText = snackbarText;
  }

  @Override
  @NonNull
  public CustomSnackbarContentLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DesignLayoutSnackbarIncludeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DesignLayoutSnackbarIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root is returned rather than parent; attaching is left to the
    // addView below when requested.
    View root = inflater.inflate(R.layout.design_layout_snackbar_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DesignLayoutSnackbarIncludeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.snackbar_action;
      Button snackbarAction = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAction == null) {
        break missingId;
      }

      // The content view is the root itself, which a child lookup would not reach, so it is taken
      // by casting. A root of any other class throws ClassCastException here.
      CustomSnackbarContentLayout snackbarContent = (CustomSnackbarContentLayout) rootView;

      id = R.id.snackbar_text;
      TextView snackbarText = ViewBindings.findChildViewById(rootView, id);
      if (snackbarText == null) {
        break missingId;
      }

      return new DesignLayoutSnackbarIncludeBinding((CustomSnackbarContentLayout) rootView,
          snackbarAction, snackbarContent, snackbarText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
