/*
 * Binds the auto-login dialog layout, a ConstraintLayout root with title and message text views
 * and a progress bar. Both inflate methods end in bind, which looks up the three children in
 * order. It throws a NullPointerException naming the first missing ID instead of returning a
 * partial binding.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;

public final class DialogAutoLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView autoLoginDialogMessage;

  @NonNull
  public final TextView autoLoginDialogTitle;

  @NonNull
  public final ProgressBar progressBar;

  private DialogAutoLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView autoLoginDialogMessage, @NonNull TextView autoLoginDialogTitle,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.autoLoginDialogMessage = autoLoginDialogMessage;
    this.autoLoginDialogTitle = autoLoginDialogTitle;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAutoLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAutoLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent shape the root's layout params, while the
    // addView below decides attachment.
    View root = inflater.inflate(R.layout.dialog_auto_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAutoLoginBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being looked up, so after a break it names the missing view; with
    // title and message present but no progress bar, the message ends in id/progressBar.
    missingId: {
      id = R.id.auto_login_dialog_message;
      TextView autoLoginDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (autoLoginDialogMessage == null) {
        break missingId;
      }

      id = R.id.auto_login_dialog_title;
      TextView autoLoginDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoLoginDialogTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new DialogAutoLoginBinding((ConstraintLayout) rootView, autoLoginDialogMessage,
          autoLoginDialogTitle, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
