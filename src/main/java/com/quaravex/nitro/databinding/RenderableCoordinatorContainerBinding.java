/*
 * Binds the renderable_coordinator_container layout to its two RenderableFrameLayout children,
 * bodyContainer and headerContainer, under a RenderableCoordinatorContainer root. Inflating goes
 * through the three-argument inflate, which inflates without attaching, optionally adds the view
 * to parent, then calls bind. bind finds bodyContainer first and headerContainer second, and
 * throws with the resource name of the first one it cannot find, so a returned binding always
 * holds both.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCoordinatorContainer;
import com.quaravex.nitro.templates.RenderableFrameLayout;

import app.version.MiscUtils;

public final class RenderableCoordinatorContainerBinding implements ViewBinding {
  @NonNull
  private final RenderableCoordinatorContainer rootView;

  @NonNull
  public final RenderableFrameLayout bodyContainer;

  @NonNull
  public final RenderableFrameLayout headerContainer;

  private RenderableCoordinatorContainerBinding(@NonNull RenderableCoordinatorContainer rootView,
      @NonNull RenderableFrameLayout bodyContainer,
      @NonNull RenderableFrameLayout headerContainer) {
    this.rootView = rootView;
    this.bodyContainer = bodyContainer;
    this.headerContainer = headerContainer;
  }

  @Override
  @NonNull
  public RenderableCoordinatorContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCoordinatorContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no LayoutParams from a container at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCoordinatorContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout's root as the returned view while parent still provides
    // LayoutParams.
    View root = inflater.inflate(R.layout.renderable_coordinator_container, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true. Attaching happens before bind, so
      // a failing bind leaves the view attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCoordinatorContainerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // id is overwritten before every lookup, so after a break it names the child that was not
    // found. If bodyContainer is missing, headerContainer is never looked up.
    missingId: {
      id = R.id.bodyContainer;
      RenderableFrameLayout bodyContainer =
          (RenderableFrameLayout) MiscUtils.findViewInChildren(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      RenderableFrameLayout headerContainer =
          (RenderableFrameLayout) MiscUtils.findViewInChildren(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // Only reached with both containers found. The root cast throws ClassCastException if the
      // root is not a RenderableCoordinatorContainer.
      return new RenderableCoordinatorContainerBinding((RenderableCoordinatorContainer) rootView,
          bodyContainer, headerContainer);
    }
    // The int ID is turned into its package:type/entry name to make the exception message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
