/*
 * Wraps the inflated subscription list item layout and gives typed, non-null references to its
 * child views. Callers either inflate the layout through inflate, which then calls bind, or pass
 * an already inflated root straight to bind. bind looks up every child by resource ID in a fixed
 * order and builds the binding only when all of them are found; otherwise it throws at the first
 * one missing. The root must be a RenderableLinearLayout, and contentView is that same root
 * object.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableLinearLayout;

/**
 * A list item in the list of user subscriptions.
 */
public final class SubscriptionListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same instance as contentView, since bind passes the root cast
   * for both.
   */
  @NonNull
  private final RenderableLinearLayout rootView;

  @NonNull
  public final Barrier barrier;

  /**
   * Not found by ID: bind casts the root view itself into this field, so changes made here apply
   * to the whole item.
   */
  @NonNull
  public final RenderableLinearLayout contentView;

  @NonNull
  public final LinearLayout deactivationBlock;

  @NonNull
  public final DynamicTextView deactivationMessage;

  @NonNull
  public final View deactivationSeparator;

  @NonNull
  public final DynamicTextView expiryDate;

  @NonNull
  public final DynamicTextView headline;

  @NonNull
  public final View horizontalRule;

  @NonNull
  public final DynamicImageView ivSubscription;

  @NonNull
  public final DynamicTextView price;

  @NonNull
  public final DynamicTextView remainingCredits;

  @NonNull
  public final RelativeLayout remainingCreditsContainer;

  @NonNull
  public final DynamicTextView remainingDays;

  @NonNull
  public final DynamicTextView status;

  @NonNull
  public final DynamicTextView statusLabel;

  @NonNull
  public final RelativeLayout subscriptionActionContainer;

  @NonNull
  public final DynamicButton subscriptionCancelButton;

  @NonNull
  public final DynamicImageView subscriptionListItemRemainingCreditsImage;

  @NonNull
  public final DynamicButton subscriptionRestoreButton;

  @NonNull
  public final RenderableLinearLayout textContainer;

  @NonNull
  public final DynamicTextView tvStatus;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so each public field is
   * non-null once a binding exists.
   */
  private SubscriptionListItemBinding(@NonNull RenderableLinearLayout rootView,
      @NonNull Barrier barrier, @NonNull RenderableLinearLayout contentView,
      @NonNull LinearLayout deactivationBlock, @NonNull DynamicTextView deactivationMessage,
      @NonNull View deactivationSeparator, @NonNull DynamicTextView expiryDate,
      @NonNull DynamicTextView headline, @NonNull View horizontalRule,
      @NonNull DynamicImageView ivSubscription, @NonNull DynamicTextView price,
      @NonNull DynamicTextView remainingCredits,
      @NonNull RelativeLayout remainingCreditsContainer, @NonNull DynamicTextView remainingDays,
      @NonNull DynamicTextView status, @NonNull DynamicTextView statusLabel,
      @NonNull RelativeLayout subscriptionActionContainer,
      @NonNull DynamicButton subscriptionCancelButton,
      @NonNull DynamicImageView subscriptionListItemRemainingCreditsImage,
      @NonNull DynamicButton subscriptionRestoreButton,
      @NonNull RenderableLinearLayout textContainer, @NonNull DynamicTextView tvStatus) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.contentView = contentView;
    this.deactivationBlock = deactivationBlock;
    this.deactivationMessage = deactivationMessage;
    this.deactivationSeparator = deactivationSeparator;
    this.expiryDate = expiryDate;
    this.headline = headline;
    this.horizontalRule = horizontalRule;
    this.ivSubscription = ivSubscription;
    this.price = price;
    this.remainingCredits = remainingCredits;
    this.remainingCreditsContainer = remainingCreditsContainer;
    this.remainingDays = remainingDays;
    this.status = status;
    this.statusLabel = statusLabel;
    this.subscriptionActionContainer = subscriptionActionContainer;
    this.subscriptionCancelButton = subscriptionCancelButton;
    this.subscriptionListItemRemainingCreditsImage = subscriptionListItemRemainingCreditsImage;
    this.subscriptionRestoreButton = subscriptionRestoreButton;
    this.textContainer = textContainer;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public RenderableLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the item comes back detached and the caller must add it to a view
   * hierarchy.
   */
  @NonNull
  public static SubscriptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, so parent only supplies layout
    // params and the inflated root is returned instead of parent; bind needs that root, and
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.subscription_list_item, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the missing view's resource ID in id and breaks out of this block,
    // so the exception names the first missing view in this order even if several are absent.
    missingId: {
      id = R.id.barrier;
      // findChildViewById searches the children of rootView and their descendants and returns null
      // when nothing has the ID; rootView itself is never matched.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // This cast runs after the barrier lookup, so a root that is not a RenderableLinearLayout
      // throws ClassCastException here rather than the missing-view exception, unless the barrier
      // is already missing.
      RenderableLinearLayout contentView = (RenderableLinearLayout) rootView;
      id = R.id.deactivationBlock;
      LinearLayout deactivationBlock = ViewBindings.findChildViewById(rootView, id);
      if (deactivationBlock == null) {
        break missingId;
      }

      id = R.id.deactivationMessage;
      DynamicTextView deactivationMessage = ViewBindings.findChildViewById(rootView, id);
      if (deactivationMessage == null) {
        break missingId;
      }

      id = R.id.deactivationSeparator;
      View deactivationSeparator = ViewBindings.findChildViewById(rootView, id);
      if (deactivationSeparator == null) {
        break missingId;
      }

      id = R.id.expiryDate;
      DynamicTextView expiryDate = ViewBindings.findChildViewById(rootView, id);
      if (expiryDate == null) {
        break missingId;
      }

      id = R.id.headline;
      DynamicTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.horizontalRule;
      View horizontalRule = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRule == null) {
        break missingId;
      }

      id = R.id.ivSubscription;
      DynamicImageView ivSubscription = ViewBindings.findChildViewById(rootView, id);
      if (ivSubscription == null) {
        break missingId;
      }

      id = R.id.price;
      DynamicTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.remainingCredits;
      DynamicTextView remainingCredits = ViewBindings.findChildViewById(rootView, id);
      if (remainingCredits == null) {
        break missingId;
      }

      id = R.id.remainingCreditsContainer;
      RelativeLayout remainingCreditsContainer = ViewBindings.findChildViewById(rootView, id);
      if (remainingCreditsContainer == null) {
        break missingId;
      }

      id = R.id.remainingDays;
      DynamicTextView remainingDays = ViewBindings.findChildViewById(rootView, id);
      if (remainingDays == null) {
        break missingId;
      }

      id = R.id.status;
      DynamicTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      DynamicTextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.subscription_action_container;
      RelativeLayout subscriptionActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionActionContainer == null) {
        break missingId;
      }

      id = R.id.subscription_cancelButton;
      DynamicButton subscriptionCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionCancelButton == null) {
        break missingId;
      }

      id = R.id.subscriptionListItem_remainingCredits_image;
      DynamicImageView subscriptionListItemRemainingCreditsImage = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionListItemRemainingCreditsImage == null) {
        break missingId;
      }

      id = R.id.subscription_restoreButton;
      DynamicButton subscriptionRestoreButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionRestoreButton == null) {
        break missingId;
      }

      id = R.id.textContainer;
      RenderableLinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      DynamicTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The second cast of rootView gives the same object as contentView.
      return new SubscriptionListItemBinding((RenderableLinearLayout) rootView, barrier,
          contentView, deactivationBlock, deactivationMessage, deactivationSeparator, expiryDate,
          headline, horizontalRule, ivSubscription, price, remainingCredits, remainingCreditsContainer,
          remainingDays, status, statusLabel, subscriptionActionContainer, subscriptionCancelButton,
          subscriptionListItemRemainingCreditsImage, subscriptionRestoreButton, textContainer, tvStatus);
    }
    // getResourceName gives the full "package:type/entry" form, e.g.
    // "com.quaravex.nitro:id/barrier" when the barrier is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only when the labeled block was left through a break, so id always names a view that
    // was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
