/*
 * Inflates the renderable_rss_feed_list resource and wraps its RenderableRSSFeedList root. The
 * layout has no child fields, so bind only checks for null and casts the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableRSSFeedList;

public final class RenderableRssFeedListBinding {
  @NonNull
  private final RenderableRSSFeedList rootView;

  private RenderableRssFeedListBinding(@NonNull RenderableRSSFeedList rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RenderableRSSFeedList getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableRssFeedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableRssFeedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params. The addView below attaches the view when requested and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.renderable_rss_feed_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableRssFeedListBinding bind(@NonNull View rootView) {
    // Fails fast with the message "rootView" on null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException for a root of any other type.
    return new RenderableRssFeedListBinding((RenderableRSSFeedList) rootView);
  }
}
