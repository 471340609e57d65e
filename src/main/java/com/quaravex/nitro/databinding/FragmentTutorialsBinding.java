/*
 * Binds the fragment_tutorials layout: a RelativeLayout root holding close, next and previous
 * ImageButtons. bind finds the three buttons by id and takes tutorialContent straight from the
 * root, so tutorialContent and getRoot() return the same object. inflate creates the tree and
 * passes it to bind, which checks it.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;

public final class FragmentTutorialsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton tutorialCloseButton;

  /**
   * Not found by a child lookup. bind assigns the root itself here, so setting listeners or
   * visibility on it affects the whole layout.
   */
  @NonNull
  public final RelativeLayout tutorialContent;

  @NonNull
  public final ImageButton tutorialNextButton;

  @NonNull
  public final ImageButton tutorialPreviousButton;

  private FragmentTutorialsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton tutorialCloseButton, @NonNull RelativeLayout tutorialContent,
      @NonNull ImageButton tutorialNextButton, @NonNull ImageButton tutorialPreviousButton) {
    this.rootView = rootView;
    this.tutorialCloseButton = tutorialCloseButton;
    this.tutorialContent = tutorialContent;
    this.tutorialNextButton = tutorialNextButton;
    this.tutorialPreviousButton = tutorialPreviousButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below, not by the inflater. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_tutorials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialsBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump past the return to the throw, with id still naming the
    // view that was not found.
    missingId: {
      id = R.id.tutorial_close_button;
      ImageButton tutorialCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialCloseButton == null) {
        break missingId;
      }

      // Taken from the root by a cast, because findChildViewById searches only the root's
      // children. The cast throws ClassCastException if the root is not a RelativeLayout, and only
      // after the close button has been found.
      RelativeLayout tutorialContent = (RelativeLayout) rootView;

      id = R.id.tutorial_next_button;
      ImageButton tutorialNextButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialNextButton == null) {
        break missingId;
      }

      id = R.id.tutorial_previous_button;
      ImageButton tutorialPreviousButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPreviousButton == null) {
        break missingId;
      }

      return new FragmentTutorialsBinding((RelativeLayout) rootView, tutorialCloseButton,
          tutorialContent, tutorialNextButton, tutorialPreviousButton);
    }
    // Turns the numeric id into its resource name. For example, a missing next button gives a
    // message naming the tutorial_next_button entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
