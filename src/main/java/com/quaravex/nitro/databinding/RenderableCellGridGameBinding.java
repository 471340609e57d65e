/*
 * Holds typed references to the image, title, subtitle and rating views of a grid game cell
 * layout. inflate builds the view tree from renderable_cell_grid_game and hands it to bind. bind
 * resolves each child by id in a fixed order and stops at the first one that is missing. A binding
 * is produced only when all four children are present, which is why the fields can carry the
 * non-null annotation.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicRatingBar;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellGridGame;

import app.version.MiscUtils;

public final class RenderableCellGridGameBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridGame rootView;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView subTitle;

  @NonNull
  public final DynamicTextView title;

  @NonNull
  public final DynamicRatingBar userRating;

  private RenderableCellGridGameBinding(@NonNull RenderableCellGridGame rootView,
      @NonNull DynamicImageView imageView, @NonNull DynamicTextView subTitle,
      @NonNull DynamicTextView title, @NonNull DynamicRatingBar userRating) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.subTitle = subTitle;
    this.title = title;
    this.userRating = userRating;
  }

  @Override
  @NonNull
  public RenderableCellGridGame getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridGameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; this is the same as the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the root afterwards means bind always
    // receives the inflated root itself. If the inflater attached, it would return the parent
    // instead.
    View root = inflater.inflate(R.layout.renderable_cell_grid_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridGameBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this labeled block with id still set to the failed id, which
    // skips the constructor and falls through to the error. The order image_view, subTitle, title,
    // user_rating decides which name is reported when several views are absent.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subTitle;
      DynamicTextView subTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.user_rating;
      DynamicRatingBar userRating = (DynamicRatingBar) MiscUtils.findViewInChildren(rootView, id);
      if (userRating == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is another view type fails
      // here with ClassCastException.
      return new RenderableCellGridGameBinding((RenderableCellGridGame) rootView, imageView,
          subTitle, title, userRating);
    }
    // The message uses the resource entry name so the failing id is readable instead of a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
