/*
 * Binds the loading_indicator layout, whose root is a custom LoadingIndicator view. The root is
 * exposed as loadingIndicator, along with its ProgressBar and message TextView children. inflate
 * builds the view and passes it to bind, which requires the root to be a LoadingIndicator and both
 * children to be present.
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
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.LoadingIndicator;

public final class LoadingIndicatorBinding implements ViewBinding {
  /**
   * Returned by getRoot with the LoadingIndicator type, so callers need no cast.
   */
  @NonNull
  private final LoadingIndicator rootView;

  @NonNull
  public final LoadingIndicator loadingIndicator;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewMessage;

  private LoadingIndicatorBinding(@NonNull LoadingIndicator rootView,
      @NonNull LoadingIndicator loadingIndicator, @NonNull ProgressBar progressBar,
      @NonNull TextView textViewMessage) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.progressBar = progressBar;
    this.textViewMessage = textViewMessage;
  }

  @Override
  @NonNull
  public LoadingIndicator getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to true, the inflater would return the parent instead of the inflated view,
    // so attachment is done by addView below. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.loading_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingIndicatorBinding bind(@NonNull View rootView) {
    // The cast comes first, so a root of another type throws ClassCastException before any child
    // is checked.
    LoadingIndicator loadingIndicator = (LoadingIndicator) rootView;

    int id;
    // progress_bar is checked before text_view_message. When both are missing, the message names
    // progress_bar.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_view_message;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      return new LoadingIndicatorBinding((LoadingIndicator) rootView, loadingIndicator, progressBar,
          textViewMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
