/*
 * Wraps the view tree of the renderable_bottom_navigation_view layout in an object that exposes
 * the root and two required children as final fields. Either inflate overload turns the layout
 * into a view and passes it to bind. bind casts the root, fetches the tab bar and then the tab
 * container through MiscUtils.findViewInChildren, and builds the holder only when both are found.
 * Otherwise it throws a NullPointerException naming the missing id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableBottomNavigationView;

import app.version.MiscUtils;

public final class RenderableBottomNavigationViewBinding {
  private final RenderableBottomNavigationView rootView;

  /**
   * Same object as rootView, typed as the layout's root class; bind assigns both from one cast.
   */
  public final RenderableBottomNavigationView container;

  public final BottomNavigationView tabBar;

  public final FrameLayout tabContainer;

  private RenderableBottomNavigationViewBinding(RenderableBottomNavigationView rootView,
      RenderableBottomNavigationView container, BottomNavigationView tabBar,
      FrameLayout tabContainer) {
    this.rootView = rootView;
    this.container = container;
    this.tabBar = tabBar;
    this.tabContainer = tabContainer;
  }

  public RenderableBottomNavigationView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no layout params from a parent.
   */
  public static RenderableBottomNavigationViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableBottomNavigationViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_bottom_navigation_view, parent, false);
    // Attachment happens here rather than in the inflater, so a true attachToParent needs a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableBottomNavigationViewBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // The cast comes first, so a root of the wrong class fails with ClassCastException before
      // any child lookup.
      RenderableBottomNavigationView container = (RenderableBottomNavigationView) rootView;

      id = R.id.tab_bar;
      BottomNavigationView tabBar = (BottomNavigationView) MiscUtils.findViewInChildren(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tab_container;
      FrameLayout tabContainer = (FrameLayout) MiscUtils.findViewInChildren(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      return new RenderableBottomNavigationViewBinding((RenderableBottomNavigationView) rootView, container, tabBar,
          tabContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
