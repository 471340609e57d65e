/*
 * Holds the five child views of the search_suggestions_item layout under a RelativeLayout root:
 * three ImageViews and two TextViews. Inflate inflates the layout detached, adds it to the parent
 * when asked and calls bind. Bind looks up each id in turn and throws a NullPointerException
 * naming the first one that returns null. Only after all five lookups succeed does it cast the
 * root to RelativeLayout and build the binding.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;

import app.version.MiscUtils;

public final class SearchSuggestionsItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView editQuery;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  /**
   * Reached only from bind with all five views found; it stores them as they are.
   */
  private SearchSuggestionsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView editQuery, @NonNull ImageView icon1, @NonNull ImageView icon2,
      @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.editQuery = editQuery;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.text1 = text1;
    this.text2 = text2;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchSuggestionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchSuggestionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; when attachToParent is true it must be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.search_suggestions_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchSuggestionsItemBinding bind(@NonNull View rootView) {
    // The id of the first missing view is reported in the exception below.
    int id;
    // id is set before each lookup, so on a break it names the view that was not found; for
    // example, a missing icon2 leaves id equal to android.R.id.icon2.
    missingId: {
      id = R.id.edit_query;
      ImageView editQuery = (ImageView) MiscUtils.findChildViewById(rootView, id);
      if (editQuery == null) {
        break missingId;
      }

      // icon1, icon2, text1 and text2 use the platform's android.R ids rather than the app's R;
      // edit_query is the only app id here, so the layout has to declare these four with
      // @android:id for the lookups to find them.
      id = android.R.id.icon1;
      ImageView icon1 = (ImageView) MiscUtils.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = android.R.id.icon2;
      ImageView icon2 = (ImageView) MiscUtils.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = android.R.id.text1;
      TextView text1 = (TextView) MiscUtils.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      TextView text2 = (TextView) MiscUtils.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The RelativeLayout cast comes after all lookups, so a root of another type fails here with
      // ClassCastException.
      return new SearchSuggestionsItemBinding((RelativeLayout) rootView, editQuery, icon1, icon2,
          text1, text2);
    }
    // For a platform id, getResourceName gives a name in the android package, such as
    // android:id/text1, so the message shows which kind of id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
