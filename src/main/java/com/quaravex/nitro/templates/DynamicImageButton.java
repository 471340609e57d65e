/*
 * Image button whose picture, visibility and view properties are set from data through the
 * DynamicView interface. setContent shows either a remote image that Fresco fetches and decodes
 * and delivers later on the UI thread, or a drawable resource found by name. Every other setter
 * forwards this view and the raw value to a matching ViewPropertyBinder helper, which holds the
 * parsing and applying logic.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.tools.Utils;

/**
 * Implementation of all methods used to bind values to the DynamicImageButton.
 */

public class DynamicImageButton extends AppCompatImageButton implements DynamicView {

    public DynamicImageButton(Context context) {
        super(context);
        _init();
    }

    public DynamicImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public DynamicImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void _init() {
    }

    /**
     * Null leaves the button unchanged. Content must be a String, since it is cast before any type
     * check. An empty value hides the button. Values starting with http, which includes https,
     * load through Fresco's image pipeline. All other values are looked up as drawable names
     * through Utils.getDrawableResByName.
     */
    @Override
    public void setContent(final Object content) {
        if (content == null) {
            return;
        }
        String value = (String) content;
        // Visibility is set first, so an empty string hides the button and still falls through to
        // the drawable lookup below.
        setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        // Loading is asynchronous: setContent returns at once and the picture is set only when
        // decoding finishes, with this view passed as the caller context.
        if (content instanceof String && value.startsWith("http")) {
            // The platform view opens a URI only through the content resolver, so web addresses go
            // through Fresco's pipeline; its bitmap is copied, as the pipeline releases its own.
            Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(value), this)
                    .subscribe(new BaseBitmapDataSubscriber() {
                        // Runs on the UI thread through the immediate executor given to subscribe,
                        // which setImageBitmap needs because it changes the view.
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            // A null bitmap leaves the previous image in place.
                            if (bitmap != null) {
                                // Passing false asks for an immutable copy in the same bitmap
                                // configuration as the decoded one.
                                setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                            }
                        }

                        // A failed fetch is ignored, so the button keeps its previous image while
                        // staying visible.
                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        }
                    }, UiThreadImmediateExecutorService.getInstance());
        } else {
            setImageResource(Utils.getDrawableResByName(value));
        }
    }

    @Override
    public String getTranslatedStringById(int id) {
        // Resolves the id through LocalizationHelper with this view as the target.
        return LocalizationHelper.getLocalizedString(this, id);
    }

    @Override
    public void setAnimateLayoutChanges(String animateLayoutChanges) {
        // Each setter from here on only forwards to ViewPropertyBinder, which decides how the
        // String is read.
        ViewPropertyBinder.setLayoutTransitionEnabled(this, animateLayoutChanges);
    }

    @Override
    public void setBackgroundColor(final String color) {
        // Sits beside View's int setBackgroundColor; only a String reaches the binder.
        ViewPropertyBinder.setBackgroundColorOnView(this, color);
    }

    @Override
    public void setBackgroundResourceName(final String backgroundResourceName) {
        ViewPropertyBinder.setBackgroundDrawable(this, backgroundResourceName);
    }

    @Override
    public void setCollapseMode(String collapseMode) {
        ViewPropertyBinder.setCollapseModeOnView(this, collapseMode);
    }

    @Override
    public void setCoordinatorBehavior(String coordinatorBehavior) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, coordinatorBehavior);
    }

    /**
     * The Dimen setters also take their value as text, and how it maps to a dimension is left to
     * the binder.
     */
    @Override
    public void setDimenHeight(final String dimenHeight) {
        ViewPropertyBinder.setDimenHeightOnView(this, dimenHeight);
    }

    @Override
    public void setDimenPaddingEnd(String dimenPaddingEnd) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, dimenPaddingEnd);
    }

    @Override
    public void setDimenPaddingStart(String dimenPaddingStart) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, dimenPaddingStart);
    }

    @Override
    public void setDimenWidth(final String dimenWidth) {
        ViewPropertyBinder.setDimenWidthOnView(this, dimenWidth);
    }

    /**
     * Sits beside View's float setElevation; the String form is parsed by the binder.
     */
    @Override
    public void setElevation(final String elevation) {
        ViewPropertyBinder.setElevationOnView(this, elevation);
    }

    @Override
    public void setGradientBackground(String s) {
        // The gradient description is passed as the single String s for the binder to interpret.
        ViewPropertyBinder.setGradientBackgroundOnView(this, s);
    }

    @Override
    public void setHeight(final String height) {
        ViewPropertyBinder.setHeightOnView(this, height);
    }

    @Override
    public void setMarginBottom(final String marginBottom) {
        ViewPropertyBinder.setMarginBottomOnView(this, marginBottom);
    }

    @Override
    public void setMarginLeft(final String marginLeft) {
        ViewPropertyBinder.setMarginLeftOnView(this, marginLeft);
    }

    @Override
    public void setMarginRight(final String marginRight) {
        ViewPropertyBinder.setMarginRightOnView(this, marginRight);
    }

    @Override
    public void setMarginTop(final String marginTop) {
        ViewPropertyBinder.setMarginTopOnView(this, marginTop);
    }

    /**
     * Int overloads pass a number through unchanged; String overloads pass raw text for the binder
     * to parse.
     */
    @Override
    public void setPadding(int pixels) {
        ViewPropertyBinder.setPaddingAllOnView(this, pixels);
    }

    @Override
    public void setPadding(String paddingAll) {
        ViewPropertyBinder.setPaddingOnView(this, paddingAll);
    }

    @Override
    public void setPaddingBottom(int pixels) {
        ViewPropertyBinder.setPaddingBottomOnView(this, pixels);
    }

    @Override
    public void setPaddingBottom(String paddingBottom) {
        ViewPropertyBinder.setPaddingBottomOnView(this, paddingBottom);
    }

    /**
     * The int overload reaches the binder's start-padding helper, and the String overload below
     * reaches its left-padding helper.
     */
    @Override
    public void setPaddingLeft(int pixels) {
        ViewPropertyBinder.setPaddingStartOnView(this, pixels);
    }

    @Override
    public void setPaddingLeft(String paddingLeft) {
        ViewPropertyBinder.setPaddingLeftOnView(this, paddingLeft);
    }

    /**
     * Likewise, end padding for the int overload and right padding for the String one.
     */
    @Override
    public void setPaddingRight(int pixels) {
        ViewPropertyBinder.setPaddingEndOnView(this, pixels);
    }

    @Override
    public void setPaddingRight(String paddingRight) {
        ViewPropertyBinder.setPaddingRightOnView(this, paddingRight);
    }

    @Override
    public void setPaddingTop(int pixels) {
        ViewPropertyBinder.setPaddingTopOnView(this, pixels);
    }

    @Override
    public void setPaddingTop(String paddingTop) {
        ViewPropertyBinder.setPaddingTopOnView(this, paddingTop);
    }

    @Override
    public void setScrollFlags(String scrollFlags) {
        ViewPropertyBinder.setScrollFlagsOnView(this, scrollFlags);
    }

    /**
     * Width is set only through the binder here; ImageButton has no int setWidth of its own, so
     * there is no platform overload beside it.
     */
    @Override
    public void setWidth(final String width) {
        ViewPropertyBinder.setWidthOnView(this, width);
    }
}
