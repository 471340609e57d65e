/*
 * Inflates the renderable_prominent_top_image_card resource and exposes twelve child views of its
 * RenderableProminentTopImageCard root. These are an action button, a MaterialCardView, a
 * ConstraintLayout inside the card, five Guidelines, three DynamicTextViews (title, description,
 * disclaimer) and a DynamicImageView. Both inflate overloads end in bind, which looks up every
 * child from the root in alphabetical order of id name. On the first null result, bind throws a
 * NullPointerException that names that id, so a binding exists only when all twelve views were
 * found.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.card.MaterialCardView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableProminentTopImageCard;

import app.version.MiscUtils;

public final class RenderableProminentTopImageCardBinding {
  @NonNull
  private final RenderableProminentTopImageCard rootView;

  @NonNull
  public final DynamicButton actionButton;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ConstraintLayout cardConstraintLayout;

  @NonNull
  public final Guideline cardEndGuideline;

  @NonNull
  public final Guideline cardStartGuideline;

  @NonNull
  public final Guideline cardTopGuideline;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final DynamicTextView disclaimer;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final DynamicImageView prominentImage;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final DynamicTextView title;

  /**
   * The parameters are positional and several share a type: five Guidelines and three
   * DynamicTextViews. Swapping two arguments of the same type still compiles, so the order must
   * match the field assignments below.
   */
  private RenderableProminentTopImageCardBinding(@NonNull RenderableProminentTopImageCard rootView,
      @NonNull DynamicButton actionButton, @NonNull MaterialCardView card,
      @NonNull ConstraintLayout cardConstraintLayout, @NonNull Guideline cardEndGuideline,
      @NonNull Guideline cardStartGuideline, @NonNull Guideline cardTopGuideline,
      @NonNull DynamicTextView description, @NonNull DynamicTextView disclaimer,
      @NonNull Guideline endGuideline, @NonNull DynamicImageView prominentImage,
      @NonNull Guideline startGuideline, @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.card = card;
    this.cardConstraintLayout = cardConstraintLayout;
    this.cardEndGuideline = cardEndGuideline;
    this.cardStartGuideline = cardStartGuideline;
    this.cardTopGuideline = cardTopGuideline;
    this.description = description;
    this.disclaimer = disclaimer;
    this.endGuideline = endGuideline;
    this.prominentImage = prominentImage;
    this.startGuideline = startGuideline;
    this.title = title;
  }

  @NonNull
  public RenderableProminentTopImageCard getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableProminentTopImageCardBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableProminentTopImageCardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is done next and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.renderable_prominent_top_image_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableProminentTopImageCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name: actionButton, card, cardConstraintLayout,
      // the card guidelines, description, disclaimer, endGuideline, prominentImage, startGuideline
      // and title. When several views are missing, the error names the one that is earliest in
      // this order.
      id = R.id.actionButton;
      DynamicButton actionButton = MiscUtils.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.card;
      // Every lookup starts at rootView, not at the card or its constraint layout found just
      // before.
      MaterialCardView card = MiscUtils.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.cardConstraintLayout;
      ConstraintLayout cardConstraintLayout = MiscUtils.findChildViewById(rootView, id);
      if (cardConstraintLayout == null) {
        break missingId;
      }

      id = R.id.cardEndGuideline;
      Guideline cardEndGuideline = MiscUtils.findChildViewById(rootView, id);
      if (cardEndGuideline == null) {
        break missingId;
      }

      id = R.id.cardStartGuideline;
      // Example: if cardEndGuideline is found but cardStartGuideline is not, id holds
      // R.id.cardStartGuideline when the block is left, and the later lookups are skipped.
      Guideline cardStartGuideline = MiscUtils.findChildViewById(rootView, id);
      if (cardStartGuideline == null) {
        break missingId;
      }

      id = R.id.cardTopGuideline;
      Guideline cardTopGuideline = MiscUtils.findChildViewById(rootView, id);
      if (cardTopGuideline == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = MiscUtils.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      DynamicTextView disclaimer = MiscUtils.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.endGuideline;
      Guideline endGuideline = MiscUtils.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.prominentImage;
      DynamicImageView prominentImage = MiscUtils.findChildViewById(rootView, id);
      if (prominentImage == null) {
        break missingId;
      }

      id = R.id.startGuideline;
      Guideline startGuideline = MiscUtils.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = MiscUtils.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after all twelve lookups succeed. A root of another type throws
      // ClassCastException here.
      return new RenderableProminentTopImageCardBinding((RenderableProminentTopImageCard) rootView,
          actionButton, card, cardConstraintLayout, cardEndGuideline, cardStartGuideline,
          cardTopGuideline, description, disclaimer, endGuideline, prominentImage, startGuideline,
          title);
    }
    // id holds the first id whose lookup returned null, because each step stores its id before the
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
