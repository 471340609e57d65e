/*
 * A subscription card that binds its child views once inflated and wires the subscribe button from
 * the data it receives. onFinishInflate looks up the image, description, price and button views
 * and sets a translated button label. setData then applies the data sections through
 * ViewTagHelper, chooses the click action from buttonClickUrl and lets the flavor delegate set the
 * button title. The setters write to the bound views, so they need onFinishInflate to have run
 * first.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableSubscriptionCard extends RenderableConstraintLayout {

    private DynamicImageView mSubscriptionImageView;
    private DynamicTextView mSubscriptionDescriptionTextView;
    private DynamicTextView mSubscriptionPriceTextView;
    private DynamicButton mSubscribeButton;

    public RenderableSubscriptionCard(Context context) {
        super(context);

    }

    public RenderableSubscriptionCard(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RenderableSubscriptionCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void _init() {

    }

    private void handleDialogSubscriptionClick(View view) {
        Library.handleClick(getContext(), "dialogSubscription", view, null);
    }

    /**
     * The host of the action URL becomes the click target, and mSubscribeButton is passed rather
     * than the clicked view.
     */
    private void handleActionClick(Uri clickURL, HashMap data, View view) {
        Library.handleClick(getContext(), clickURL.getHost(), mSubscribeButton, data);
    }

    private void handleStructureRefClick(HashMap data, View view) {
        Library.handleClick(getContext(), mSubscribeButton, "buttonClickUrl", data);
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        return super.getDynamicViewInfo();
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return super.getRenderDelegate();
    }

    @Override
    public void initDynamicRenderer() {
        super.initDynamicRenderer();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mSubscriptionImageView = findViewById(R.id.subscription_background_image_view);
        mSubscriptionDescriptionTextView = findViewById(R.id.subscription_description_text_view);
        mSubscriptionPriceTextView = findViewById(R.id.subscription_price_text_view);
        mSubscribeButton = findViewById(R.id.subscribe_button_view);
        // This label can later be replaced by the flavor delegate in setData or by setButtonTitle.
        mSubscribeButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string
                .subscribe_now));
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        ViewTagHelper.applySections(this, data);
        setButtonClickAction(data);
        NitroApplication.getInstance().getFlavorDelegate().setSubscriptionCardButtonTitle(mSubscribeButton);
    }

    private void setButtonClickAction(HashMap<String, Object> data) {
        if (data.containsKey("buttonClickUrl")) {
            Uri buttonClickUrl = Uri.parse(String.valueOf(data.get("buttonClickUrl")));
            String scheme = buttonClickUrl.getScheme();
            if ("action".equals(scheme)) {
                mSubscribeButton.setOnClickListener(v -> handleActionClick(buttonClickUrl, data, v));
            } else if ("structureref".equals(scheme)) {
                mSubscribeButton.setOnClickListener(v -> handleStructureRefClick(data, v));
            }
        } else {
            mSubscribeButton.setOnClickListener(this::handleDialogSubscriptionClick);
        }
    }

    public void setTitle(String title) {
        // The title goes through Utils.getLocalizedString, while the price is shown as given.
        mSubscriptionDescriptionTextView.setText(Utils.getLocalizedString(title));
    }

    public void setPrice(String price) {
        mSubscriptionPriceTextView.setText(price);
    }

    public void setImage(String image) {
        mSubscriptionImageView.setImageURI(image);
    }

    public void setButtonTitle(String buttonTitle) {
        mSubscribeButton.setContent(buttonTitle);
    }

    public void setButtonVisibility(String visibility) {
        // Only the string "true", in any letter case, makes the button visible; anything else,
        // including null, makes it INVISIBLE so it keeps its space.
        mSubscribeButton.setVisibility(Boolean.valueOf(visibility) ? View.VISIBLE : View.INVISIBLE);
    }
}
