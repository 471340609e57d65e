/*
 * Binds the renderable_view_stub layout, which exposes no child views, so the binding holds only
 * the root cast to RenderableViewStub. Inflate inflates the layout, adds it to the parent when
 * asked, and passes it to bind, which rejects a null root with a NullPointerException before
 * casting.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableViewStub;

public final class RenderableViewStubBinding {
  @NonNull
  private final RenderableViewStub rootView;

  private RenderableViewStubBinding(@NonNull RenderableViewStub rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RenderableViewStub getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableViewStubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableViewStubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; if attachToParent is true it must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.renderable_view_stub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableViewStubBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new RenderableViewStubBinding((RenderableViewStub) rootView);
  }
}
