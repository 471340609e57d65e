/*
 * Binds the renderable_video_banner layout, whose root is the only view it exposes. Inflate
 * inflates the layout and calls bind, which rejects a null root and casts it to
 * RenderableVideoBanner; with no child lookups, bind fails only on a null or wrong-typed root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableVideoBanner;

public final class RenderableVideoBannerBinding {
  @NonNull
  private final RenderableVideoBanner rootView;

  @NonNull
  public final RenderableVideoBanner videoBanner;

  private RenderableVideoBannerBinding(@NonNull RenderableVideoBanner rootView,
      @NonNull RenderableVideoBanner videoBanner) {
    this.rootView = rootView;
    this.videoBanner = videoBanner;
  }

  @NonNull
  public RenderableVideoBanner getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableVideoBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableVideoBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching, when asked, is done by addView, and
    // the parent must then be non-null.
    View root = inflater.inflate(R.layout.renderable_video_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableVideoBannerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // videoBanner and rootView end up as the same object, so getRoot and the public field are
    // interchangeable.
    RenderableVideoBanner videoBanner = (RenderableVideoBanner) rootView;

    return new RenderableVideoBannerBinding((RenderableVideoBanner) rootView, videoBanner);
  }
}
