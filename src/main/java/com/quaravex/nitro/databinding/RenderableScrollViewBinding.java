/*
 * Inflates the renderable_scroll_view resource and wraps its RenderableScrollView root together
 * with one required child, a RenderableLinearLayout that holds the scroll content. bind looks up
 * that child by id and throws a NullPointerException naming the id if it is absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableLinearLayout;
import com.quaravex.nitro.templates.RenderableScrollView;

import app.version.MiscUtils;

public final class RenderableScrollViewBinding {
  @NonNull
  private final RenderableScrollView rootView;

  @NonNull
  public final RenderableLinearLayout scrollviewContent;

  private RenderableScrollViewBinding(@NonNull RenderableScrollView rootView,
      @NonNull RenderableLinearLayout scrollviewContent) {
    this.rootView = rootView;
    this.scrollviewContent = scrollviewContent;
  }

  @NonNull
  public RenderableScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while the view stays detached. The next step attaches it
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableScrollViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The only lookup, so a failure here always names scrollviewContent.
      id = R.id.scrollviewContent;
      RenderableLinearLayout scrollviewContent = MiscUtils.findChildViewById(rootView, id);
      if (scrollviewContent == null) {
        break missingId;
      }

      // The cast runs after the child is found, and it throws ClassCastException if the root is
      // not a RenderableScrollView.
      return new RenderableScrollViewBinding((RenderableScrollView) rootView, scrollviewContent);
    }
    // id still holds scrollviewContent, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
