/*
 * Binds the renderable_carousel layout. The inflate overloads build the view tree and hand its
 * root to bind, which collects an action button, a title text view and a view pager by id and
 * keeps the root as carousel. Lookups run in the order button_action, text_view_title, view_pager.
 * The first one that yields null stops binding with a NullPointerException naming that id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.carousel.RenderableCarousel;
import com.quaravex.nitro.templates.carousel.RenderableCarouselViewPager;

import app.version.MiscUtils;

public final class RenderableCarouselBinding {
  private final RenderableCarousel rootView;

  public final DynamicImageButton buttonAction;

  /**
   * Same object as rootView, cast to RenderableCarousel.
   */
  public final RenderableCarousel carousel;

  public final DynamicTextView textViewTitle;

  public final RenderableCarouselViewPager viewPager;

  private RenderableCarouselBinding(RenderableCarousel rootView,
      DynamicImageButton buttonAction, RenderableCarousel carousel,
      DynamicTextView textViewTitle, RenderableCarouselViewPager viewPager) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.carousel = carousel;
    this.textViewTitle = textViewTitle;
    this.viewPager = viewPager;
  }

  public RenderableCarousel getRoot() {
    return rootView;
  }

  public static RenderableCarouselBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCarouselBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root layout params suited to parent
    // without adding it; the next step decides attachment.
    View root = inflater.inflate(R.layout.renderable_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCarouselBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button_action;
      DynamicImageButton buttonAction = (DynamicImageButton) MiscUtils.findViewInChildren(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a RenderableCarousel throws
      // ClassCastException only after button_action was found.
      RenderableCarousel carousel = (RenderableCarousel) rootView;

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      RenderableCarouselViewPager viewPager = (RenderableCarouselViewPager) MiscUtils.findViewInChildren(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new RenderableCarouselBinding((RenderableCarousel) rootView, buttonAction, carousel,
          textViewTitle, viewPager);
    }
    // id still holds the last id tried, for example R.id.view_pager when only the pager is absent.
    // getResourceName turns it into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
