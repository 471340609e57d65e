/*
 * Binds the renderable_carousel_item layout, whose CarouselItem root must contain one
 * SimpleDraweeView with id imageView. inflate produces the root, and bind checks for that child
 * before wrapping both.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.carousel.CarouselItem;

import app.version.MiscUtils;

public final class RenderableCarouselItemBinding {
  private final CarouselItem rootView;

  public final SimpleDraweeView imageView;

  private RenderableCarouselItemBinding(CarouselItem rootView,
      SimpleDraweeView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  public CarouselItem getRoot() {
    return rootView;
  }

  public static RenderableCarouselItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCarouselItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_carousel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCarouselItemBinding bind(View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // With a single required child, a null lookup here is the only path to the exception below,
      // which then always names imageView.
      id = R.id.imageView;
      SimpleDraweeView imageView = (SimpleDraweeView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a wrong root class surfaces as
      // ClassCastException, not as a missing-view error.
      return new RenderableCarouselItemBinding((CarouselItem) rootView, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
