/*
 * Binds the renderable_empty_category_view layout to its button, description text, icon and title
 * under a RenderableEmptyCategoryView root. Both inflate overloads end in bind, and bind also
 * accepts an already inflated root. bind fetches the four children by ID in field order and throws
 * naming the first absent one, so a returned binding always holds all four. The fields are final
 * and set only in the private constructor.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableEmptyCategoryView;

import app.version.MiscUtils;

public final class RenderableEmptyCategoryViewBinding implements ViewBinding {
  @NonNull
  private final RenderableEmptyCategoryView rootView;

  @NonNull
  public final DynamicButton emptyViewButton;

  @NonNull
  public final DynamicTextView emptyViewDescription;

  @NonNull
  public final DynamicImageView emptyViewIcon;

  @NonNull
  public final DynamicTextView emptyViewTitle;

  private RenderableEmptyCategoryViewBinding(@NonNull RenderableEmptyCategoryView rootView,
      @NonNull DynamicButton emptyViewButton, @NonNull DynamicTextView emptyViewDescription,
      @NonNull DynamicImageView emptyViewIcon, @NonNull DynamicTextView emptyViewTitle) {
    this.rootView = rootView;
    this.emptyViewButton = emptyViewButton;
    this.emptyViewDescription = emptyViewDescription;
    this.emptyViewIcon = emptyViewIcon;
    this.emptyViewTitle = emptyViewTitle;
  }

  @Override
  @NonNull
  public RenderableEmptyCategoryView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableEmptyCategoryViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no LayoutParams at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableEmptyCategoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout's own root as the result; parent only supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.renderable_empty_category_view, parent, false);
    if (attachToParent) {
      // parent must be non-null here. Since the view is added before bind, a failing bind leaves
      // it inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableEmptyCategoryViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // id is set before each lookup, so after a break it names the child that was missing. If
    // empty_view_button is found but empty_view_description is not, id is
    // R.id.empty_view_description and the icon and title are never looked up.
    missingId: {
      id = R.id.empty_view_button;
      // A view with this ID that is not a DynamicButton throws ClassCastException rather than
      // reaching the missing-ID error.
      DynamicButton emptyViewButton = (DynamicButton) MiscUtils.findViewInChildren(rootView, id);
      if (emptyViewButton == null) {
        break missingId;
      }

      id = R.id.empty_view_description;
      DynamicTextView emptyViewDescription =
          (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (emptyViewDescription == null) {
        break missingId;
      }

      id = R.id.empty_view_icon;
      DynamicImageView emptyViewIcon = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (emptyViewIcon == null) {
        break missingId;
      }

      id = R.id.empty_view_title;
      DynamicTextView emptyViewTitle = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (emptyViewTitle == null) {
        break missingId;
      }

      // Only reached once all four children are found. The root must be a
      // RenderableEmptyCategoryView or the cast throws ClassCastException.
      return new RenderableEmptyCategoryViewBinding((RenderableEmptyCategoryView) rootView,
          emptyViewButton, emptyViewDescription, emptyViewIcon, emptyViewTitle);
    }
    // getResourceName converts the int ID to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
