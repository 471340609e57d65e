/*
 * Binds a layout whose root is a TopSnackbarLayout and which exposes no child views. inflate hands
 * the inflated root to bind, which checks it is non-null and casts it; getRoot returns it
 * unchanged.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.top_snackbar.TopSnackbarLayout;

public final class TopSnackbarLayoutBinding implements ViewBinding {
  @NonNull
  private final TopSnackbarLayout rootView;

  private TopSnackbarLayoutBinding(@NonNull TopSnackbarLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TopSnackbarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.top_snackbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopSnackbarLayoutBinding bind(@NonNull View rootView) {
    // Gives a null root a NullPointerException whose message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any other view type fails here with ClassCastException, because no children are looked up.
    return new TopSnackbarLayoutBinding((TopSnackbarLayout) rootView);
  }
}
