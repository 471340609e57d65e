/*
 * Binds an image cell that has an image, an expand image, a title, a subtitle, a content
 * LinearLayout and two separators, all from the renderable_cell_image layout. inflate creates the
 * root and hands it to bind. bind fetches each child by id in a fixed order and casts it. If any
 * child lookup returns null, the constructor is skipped and a NullPointerException naming that id
 * is thrown, so every returned binding has all seven references set.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImage;

import app.version.MiscUtils;

public final class RenderableCellImageBinding implements ViewBinding {
  @NonNull
  private final RenderableCellImage rootView;

  /**
   * bottomSeparator is typed as a plain View, so any view class placed under bottom_separator is
   * accepted.
   */
  @NonNull
  public final View bottomSeparator;

  /**
   * content is a LinearLayout inside the root, distinct from the RenderableCellImage root itself.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final DynamicImageView expandImage;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final View topSeparator;

  private RenderableCellImageBinding(@NonNull RenderableCellImage rootView,
      @NonNull View bottomSeparator, @NonNull LinearLayout content,
      @NonNull DynamicImageView expandImage, @NonNull DynamicImageView imageView,
      @NonNull DynamicTextView textViewSubtitle, @NonNull DynamicTextView textViewTitle,
      @NonNull View topSeparator) {
    this.rootView = rootView;
    this.bottomSeparator = bottomSeparator;
    this.content = content;
    this.expandImage = expandImage;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public RenderableCellImage getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellImageBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false so that bind sees this layout's root, not the parent. When attaching
    // is requested, parent must be non-null.
    View root = inflater.inflate(R.layout.renderable_cell_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run bottom_separator, content, expand_image, image_view, text_view_subtitle,
    // text_view_title, top_separator. id keeps the last one tried, so a break reports exactly the
    // view that returned null.
    missingId: {
      id = R.id.bottom_separator;
      // No cast is needed for the separators because they are held as View; only a null result
      // fails.
      View bottomSeparator = MiscUtils.findViewInChildren(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.content;
      // Unlike the separators, content must be a LinearLayout, or the cast throws
      // ClassCastException.
      LinearLayout content = (LinearLayout) MiscUtils.findViewInChildren(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.expand_image;
      DynamicImageView expandImage = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (expandImage == null) {
        break missingId;
      }

      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.top_separator;
      View topSeparator = MiscUtils.findViewInChildren(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      // The constructor runs only after all seven lookups succeed, and the root cast requires a
      // RenderableCellImage.
      return new RenderableCellImageBinding((RenderableCellImage) rootView, bottomSeparator, content,
          expandImage, imageView, textViewSubtitle, textViewTitle, topSeparator);
    }
    // getResourceName gives a readable id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
