/*
 * Binds the renderable_web_view layout, whose root is a RenderableWebView holding one required
 * CustomWebView child. Inflate inflates the layout detached, adds it to the parent if asked, and
 * hands the root to bind. Bind casts the root first, then looks up web_view; a null lookup leaves
 * the labeled block and ends in a NullPointerException naming that id, so the binding is built
 * only when the child exists.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomWebView;
import com.quaravex.nitro.templates.RenderableWebView;

import app.version.MiscUtils;

public final class RenderableWebViewBinding {
  @NonNull
  private final RenderableWebView rootView;

  /**
   * Filled with the root itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final RenderableWebView renderableWebView;

  @NonNull
  public final CustomWebView webView;

  private RenderableWebViewBinding(@NonNull RenderableWebView rootView,
      @NonNull RenderableWebView renderableWebView, @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.renderableWebView = renderableWebView;
    this.webView = webView;
  }

  @NonNull
  public RenderableWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout's root; attaching, if asked, happens
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableWebViewBinding bind(@NonNull View rootView) {
    // The id of the missing view is reported in the exception below.
    int id;
    missingId: {
      // The cast happens before the lookup, so a root of the wrong type fails with
      // ClassCastException even when web_view is present.
      RenderableWebView renderableWebView = (RenderableWebView) rootView;

      id = R.id.web_view;
      CustomWebView webView = (CustomWebView) MiscUtils.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new RenderableWebViewBinding((RenderableWebView) rootView, renderableWebView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
