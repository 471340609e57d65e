/*
 * Binds the renderable_cell_theme_banner layout to typed references for its four children: a
 * RealtimeBlurView, a RenderableCardView held as button, its TextView and a DynamicImageView, all
 * under a RenderableCellThemeBanner root. Both inflate overloads end in bind, and bind can also be
 * handed a root that already exists. bind fetches each child by ID and throws unless all four are
 * present, so every binding it returns has all fields set.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.mmin18.widget.RealtimeBlurView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.RenderableCardView;
import com.quaravex.nitro.templates.RenderableCellThemeBanner;

import app.version.MiscUtils;

public final class RenderableCellThemeBannerBinding implements ViewBinding {
  @NonNull
  private final RenderableCellThemeBanner rootView;

  @NonNull
  public final RealtimeBlurView blurView;

  @NonNull
  public final RenderableCardView button;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final DynamicImageView imageView;

  private RenderableCellThemeBannerBinding(@NonNull RenderableCellThemeBanner rootView,
      @NonNull RealtimeBlurView blurView, @NonNull RenderableCardView button,
      @NonNull TextView buttonText, @NonNull DynamicImageView imageView) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.button = button;
    this.buttonText = buttonText;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RenderableCellThemeBanner getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellThemeBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the inflated root gets no LayoutParams from a parent
    // and its layout_ attributes are ignored until something adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellThemeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. parent, when given, still supplies the LayoutParams for that root.
    View root = inflater.inflate(R.layout.renderable_cell_theme_banner, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true. The view is added before bind
      // runs, so if bind throws, the view stays in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellThemeBannerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Each failed lookup breaks straight to the throw below with id still set to the ID being
    // tried. For example, if blur_view is found but button is not, id equals R.id.button when the
    // block is left.
    missingId: {
      id = R.id.blur_view;
      // A view with this ID but of another type fails the cast with ClassCastException instead of
      // producing the missing-ID error.
      RealtimeBlurView blurView = (RealtimeBlurView) MiscUtils.findViewInChildren(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.button;
      RenderableCardView button = (RenderableCardView) MiscUtils.findViewInChildren(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = (TextView) MiscUtils.findViewInChildren(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Reached only when all four lookups returned a view. The cast throws ClassCastException if
      // the layout's root is not a RenderableCellThemeBanner.
      return new RenderableCellThemeBannerBinding((RenderableCellThemeBanner) rootView, blurView,
          button, buttonText, imageView);
    }
    // getResourceName turns the int ID into its package:type/entry name so the message names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
