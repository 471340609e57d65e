/*
 * Wraps the expandable RSS article cell layout in a holder whose final fields give typed access to
 * eleven child views found by id. It also holds mainViewGroup, which is the root cell itself.
 * Callers either use inflate, which inflates the layout resource and hands the new root to bind,
 * or call bind on a view they already have. bind looks up each child in a fixed order, casts it to
 * its declared type and builds the holder only after every lookup returned a view. The first
 * missing id stops construction with a NullPointerException carrying that id's resource name, so
 * no field of a returned binding is ever null.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicMaterialButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableExpandableRSSArticleCell;

import app.version.MiscUtils;

public final class RenderableExpandableRssArticleCellBinding implements ViewBinding {
  @NonNull
  private final RenderableExpandableRSSArticleCell rootView;

  @NonNull
  public final Barrier briefSectionBarrier;

  @NonNull
  public final DynamicMaterialButton collapseButton;

  @NonNull
  public final DynamicMaterialButton expandButton;

  @NonNull
  public final DynamicMaterialButton fullStoryActionButton;

  @NonNull
  public final DynamicImageView image;

  @NonNull
  public final DynamicImageButton likeActionButton;

  /**
   * Not found by id: bind fills it by casting the root view, so it always refers to the same
   * object as rootView.
   */
  @NonNull
  public final RenderableExpandableRSSArticleCell mainViewGroup;

  @NonNull
  public final DynamicImageButton shareActionButton;

  @NonNull
  public final DynamicTextView summary;

  @NonNull
  public final ConstraintLayout summaryContainer;

  /**
   * Typed as plain View, so bind accepts a view of any class under this id and needs no cast for
   * it.
   */
  @NonNull
  public final View summarySeparator;

  @NonNull
  public final DynamicTextView title;

  /**
   * Private so that only bind creates instances, and bind calls it only after all eleven lookups
   * returned non-null.
   */
  private RenderableExpandableRssArticleCellBinding(
      @NonNull RenderableExpandableRSSArticleCell rootView,
      @NonNull Barrier briefSectionBarrier, @NonNull DynamicMaterialButton collapseButton,
      @NonNull DynamicMaterialButton expandButton,
      @NonNull DynamicMaterialButton fullStoryActionButton, @NonNull DynamicImageView image,
      @NonNull DynamicImageButton likeActionButton,
      @NonNull RenderableExpandableRSSArticleCell mainViewGroup,
      @NonNull DynamicImageButton shareActionButton, @NonNull DynamicTextView summary,
      @NonNull ConstraintLayout summaryContainer, @NonNull View summarySeparator,
      @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.briefSectionBarrier = briefSectionBarrier;
    this.collapseButton = collapseButton;
    this.expandButton = expandButton;
    this.fullStoryActionButton = fullStoryActionButton;
    this.image = image;
    this.likeActionButton = likeActionButton;
    this.mainViewGroup = mainViewGroup;
    this.shareActionButton = shareActionButton;
    this.summary = summary;
    this.summaryContainer = summaryContainer;
    this.summarySeparator = summarySeparator;
    this.title = title;
  }

  @Override
  @NonNull
  public RenderableExpandableRSSArticleCell getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableExpandableRssArticleCellBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the root element's layout_ attributes get no LayoutParams from a parent,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableExpandableRssArticleCellBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params and addView
    // below does the attaching; a true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_expandable_rss_article_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after addView, so a missing child throws even though the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static RenderableExpandableRssArticleCellBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it still holds the id whose view was
    // missing.
    int id;
    // Labeled block used as a forward jump: every failed check breaks to the error path after the
    // block, and the block's only normal exit is the return at its end.
    missingId: {
      id = R.id.briefSectionBarrier;
      Barrier briefSectionBarrier = (Barrier) MiscUtils.findViewInChildren(rootView, id);
      if (briefSectionBarrier == null) {
        break missingId;
      }

      id = R.id.collapseButton;
      // Each cast throws ClassCastException if the view under that id has another class; a null
      // result passes the cast and is caught by the check below it.
      DynamicMaterialButton collapseButton = (DynamicMaterialButton) MiscUtils.findViewInChildren(rootView, id);
      if (collapseButton == null) {
        break missingId;
      }

      id = R.id.expandButton;
      DynamicMaterialButton expandButton = (DynamicMaterialButton) MiscUtils.findViewInChildren(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.fullStoryActionButton;
      DynamicMaterialButton fullStoryActionButton = (DynamicMaterialButton) MiscUtils.findViewInChildren(rootView, id);
      if (fullStoryActionButton == null) {
        break missingId;
      }

      id = R.id.image;
      DynamicImageView image = (DynamicImageView) MiscUtils.findViewInChildren(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.likeActionButton;
      DynamicImageButton likeActionButton = (DynamicImageButton) MiscUtils.findViewInChildren(rootView, id);
      if (likeActionButton == null) {
        break missingId;
      }

      // The root is cast with no lookup or null check; a root of another class fails here with
      // ClassCastException, after the first six lookups have run.
      RenderableExpandableRSSArticleCell mainViewGroup = (RenderableExpandableRSSArticleCell) rootView;

      id = R.id.shareActionButton;
      DynamicImageButton shareActionButton = (DynamicImageButton) MiscUtils.findViewInChildren(rootView, id);
      if (shareActionButton == null) {
        break missingId;
      }

      id = R.id.summary;
      DynamicTextView summary = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.summaryContainer;
      ConstraintLayout summaryContainer = (ConstraintLayout) MiscUtils.findViewInChildren(rootView, id);
      if (summaryContainer == null) {
        break missingId;
      }

      id = R.id.summarySeparator;
      View summarySeparator = MiscUtils.findViewInChildren(rootView, id);
      if (summarySeparator == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = (DynamicTextView) MiscUtils.findViewInChildren(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new RenderableExpandableRssArticleCellBinding((RenderableExpandableRSSArticleCell) rootView, briefSectionBarrier, collapseButton, expandButton, fullStoryActionButton, image, likeActionButton, mainViewGroup, shareActionButton, summary, summaryContainer, summarySeparator, title);
    }
    // Example: if title is absent, id still equals R.id.title, and getResourceName yields its full
    // name in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
