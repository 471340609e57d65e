/*
 * Binds the package_list_item layout. Its RenderableLinearLayout root is also exposed as
 * contentView and contains four DynamicTextViews (name, description, price and description label),
 * a buy DynamicButton, a DynamicImageView, a nested description holder and a plain horizontal rule
 * View. inflate creates the tree and hands it to bind. bind casts the root, looks up eight
 * children in a fixed order and throws on the first missing one. The binding only holds references
 * and sets no text, images or listeners.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableLinearLayout;

public final class PackageListItemBinding implements ViewBinding {
  @NonNull
  private final RenderableLinearLayout rootView;

  /**
   * Same object as rootView. bind gets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final RenderableLinearLayout contentView;

  @NonNull
  public final DynamicTextView description;

  /**
   * Typed only as View, so widget-specific methods need a cast.
   */
  @NonNull
  public final View horizontalRuleAfterDescription;

  @NonNull
  public final DynamicTextView name;

  @NonNull
  public final DynamicButton packageListItemBuy;

  /**
   * Found by id below the root. findChildViewById searches each child's whole subtree, so this
   * need not be a direct child.
   */
  @NonNull
  public final RenderableLinearLayout packageListItemDescriptionHolder;

  @NonNull
  public final DynamicTextView packageListItemDescriptionLabel;

  @NonNull
  public final DynamicImageView packageListItemImage;

  @NonNull
  public final DynamicTextView packageListItemPrice;

  private PackageListItemBinding(@NonNull RenderableLinearLayout rootView,
      @NonNull RenderableLinearLayout contentView, @NonNull DynamicTextView description,
      @NonNull View horizontalRuleAfterDescription, @NonNull DynamicTextView name,
      @NonNull DynamicButton packageListItemBuy,
      @NonNull RenderableLinearLayout packageListItemDescriptionHolder,
      @NonNull DynamicTextView packageListItemDescriptionLabel,
      @NonNull DynamicImageView packageListItemImage,
      @NonNull DynamicTextView packageListItemPrice) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.description = description;
    this.horizontalRuleAfterDescription = horizontalRuleAfterDescription;
    this.name = name;
    this.packageListItemBuy = packageListItemBuy;
    this.packageListItemDescriptionHolder = packageListItemDescriptionHolder;
    this.packageListItemDescriptionLabel = packageListItemDescriptionLabel;
    this.packageListItemImage = packageListItemImage;
    this.packageListItemPrice = packageListItemPrice;
  }

  @Override
  @NonNull
  public RenderableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the inflater builds no layout params for the
    // root from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView is called on parent, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.package_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackageListItemBinding bind(@NonNull View rootView) {
    // The root is cast before the labeled block, so a wrong root type fails with
    // ClassCastException ahead of any missing-id error.
    RenderableLinearLayout contentView = (RenderableLinearLayout) rootView;

    int id;
    // Eight lookups run in this order. id is reassigned before each one, so after a break it holds
    // the first absent view. For example, if only packageListItem_price is missing, the seven
    // earlier lookups succeed and the message names packageListItem_price.
    missingId: {
      id = R.id.description;
      DynamicTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.horizontalRuleAfterDescription;
      View horizontalRuleAfterDescription = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRuleAfterDescription == null) {
        break missingId;
      }

      id = R.id.name;
      DynamicTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.packageListItem_buy;
      DynamicButton packageListItemBuy = ViewBindings.findChildViewById(rootView, id);
      if (packageListItemBuy == null) {
        break missingId;
      }

      id = R.id.packageListItem_descriptionHolder;
      // The generic lookup takes the declared type. A view with this id of a different class
      // throws ClassCastException on assignment instead of reaching the null check.
      RenderableLinearLayout packageListItemDescriptionHolder = ViewBindings.findChildViewById(rootView, id);
      if (packageListItemDescriptionHolder == null) {
        break missingId;
      }

      id = R.id.packageListItem_descriptionLabel;
      DynamicTextView packageListItemDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (packageListItemDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.packageListItem_image;
      DynamicImageView packageListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (packageListItemImage == null) {
        break missingId;
      }

      id = R.id.packageListItem_price;
      DynamicTextView packageListItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (packageListItemPrice == null) {
        break missingId;
      }

      // At this point all ten constructor arguments are non-null, which matches the @NonNull
      // fields.
      return new PackageListItemBinding((RenderableLinearLayout) rootView, contentView, description,
          horizontalRuleAfterDescription, name, packageListItemBuy,
          packageListItemDescriptionHolder, packageListItemDescriptionLabel, packageListItemImage,
          packageListItemPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
