/*
 * Wraps a layout with no required child views, so the binding only exposes its root. inflate adds
 * the layout's views into the caller's parent and binds that parent, making getRoot return the
 * parent. bind accepts any non-null view without checking its contents.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;

import java.util.Objects;

public final class DefaultPlayerBannerControlsLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private DefaultPlayerBannerControlsLayoutBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultPlayerBannerControlsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.default_player_banner_controls_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static DefaultPlayerBannerControlsLayoutBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DefaultPlayerBannerControlsLayoutBinding(rootView);
  }
}
