/*
 * Shows an image from a web URL, a Uri, a drawable resource name or a Drawable using Fresco's
 * drawee view, and passes generic layout and style properties such as margins, padding, background
 * and size to ViewPropertyBinder. setContent chooses how to load by the type of the content.
 * Network loads report to one shared controller listener. On failure, that listener loads a
 * one-time alternative content. In fit mode it resizes the view to match the loaded image. A scale
 * type from setScaleType is only stored, and setContent applies it. A caller-supplied progress bar
 * is hidden when a load finishes outside fit mode, or when it fails with no alternative left.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.tools.Utils;

import java.util.Locale;

/**
 * Dynamic Network Image View
 */
public class DynamicImageView extends SimpleDraweeView implements
        DynamicView {
    public static final String NO_CONTENT = "https://no_content";
    public static final String KEY_ALTERNATIVE_IMAGE = "alternativeImage";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_IMAGE_WIDTH = "imageWidth";
    public static final String KEY_IMAGE_HEIGHT = "imageHeight";

    /**
     * One instance serves every network load, so the alternative content and fit flag stored on it
     * carry over between setContent calls until they are changed.
     */
    public ImageViewControllerListener mControllerListener = new ImageViewControllerListener();
    /**
     * Stored so that setContent can apply it to the hierarchy again each time.
     */
    private int failureRes = R.drawable.ic_image_placeholder;
    public ProgressBar progressBar;
    /**
     * Null means setContent leaves the hierarchy's current actual-image scale type as it is.
     */
    public ScalingUtils.ScaleType scaleType;

    @Override
    public String getTranslatedStringById(int resId) {
        return LocalizationHelper.getLocalizedString(this, resId);
    }

    @Override
    public void setAnimateLayoutChanges(String value) {
        ViewPropertyBinder.setLayoutTransitionEnabled(this, value);
    }

    @Override
    public void setBackgroundColor(String value) {
        ViewPropertyBinder.setBackgroundColorOnView(this, value);
    }

    @Override
    public void setBackgroundResourceName(String value) {
        ViewPropertyBinder.setBackgroundDrawable(this, value);
    }

    @Override
    public void setCoordinatorBehavior(String value) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, value);
    }

    @Override
    public void setMarginTop(String value) {
        ViewPropertyBinder.setMarginTopOnView(this, value);
    }

    @Override
    public void setMarginBottom(String value) {
        ViewPropertyBinder.setMarginBottomOnView(this, value);
    }

    @Override
    public void setMarginLeft(String value) {
        ViewPropertyBinder.setMarginLeftOnView(this, value);
    }

    @Override
    public void setMarginRight(String value) {
        ViewPropertyBinder.setMarginRightOnView(this, value);
    }

    @Override
    public void setDimenHeight(String value) {
        ViewPropertyBinder.setDimenHeightOnView(this, value);
    }

    @Override
    public void setDimenWidth(String value) {
        ViewPropertyBinder.setDimenWidthOnView(this, value);
    }

    @Override
    public void setPadding(int padding) {
        ViewPropertyBinder.setPaddingAllOnView(this, padding);
    }

    @Override
    public void setPadding(String value) {
        ViewPropertyBinder.setPaddingOnView(this, value);
    }

    @Override
    public void setPaddingLeft(int padding) {
        ViewPropertyBinder.setPaddingStartOnView(this, padding);
    }

    @Override
    public void setPaddingLeft(String value) {
        ViewPropertyBinder.setPaddingLeftOnView(this, value);
    }

    @Override
    public void setPaddingRight(int padding) {
        ViewPropertyBinder.setPaddingEndOnView(this, padding);
    }

    @Override
    public void setPaddingRight(String value) {
        ViewPropertyBinder.setPaddingRightOnView(this, value);
    }

    @Override
    public void setPaddingTop(int padding) {
        ViewPropertyBinder.setPaddingTopOnView(this, padding);
    }

    @Override
    public void setPaddingBottom(int padding) {
        ViewPropertyBinder.setPaddingBottomOnView(this, padding);
    }

    @Override
    public void setPaddingBottom(String value) {
        ViewPropertyBinder.setPaddingBottomOnView(this, value);
    }

    @Override
    public void setPaddingTop(String value) {
        ViewPropertyBinder.setPaddingTopOnView(this, value);
    }

    @Override
    public void setDimenPaddingStart(String value) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, value);
    }

    @Override
    public void setDimenPaddingEnd(String value) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, value);
    }

    @Override
    public void setScrollFlags(String value) {
        ViewPropertyBinder.setScrollFlagsOnView(this, value);
    }

    @Override
    public void setElevation(String value) {
        ViewPropertyBinder.setElevationOnView(this, value);
    }

    @Override
    public void setCollapseMode(String value) {
        ViewPropertyBinder.setCollapseModeOnView(this, value);
    }

    @Override
    public void setGradientBackground(String value) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, value);
    }

    @Override
    public void setHeight(String value) {
        ViewPropertyBinder.setHeightOnView(this, value);
    }

    @Override
    public void setWidth(String value) {
        ViewPropertyBinder.setWidthOnView(this, value);
    }

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Used at most once: the listener clears it when the next network failure consumes it.
     */
    public void setAlternativeContent(Object content) {
        mControllerListener.setAlternativeContent(content);
    }

    @Override
    public void setContent(Object content) {
        // Fit mode is turned off for this overload, so the view keeps its size.
        setContent(content, false);
    }

    public void setFailureImage(int resource) {
        this.failureRes = resource;
        // Applied at once and also kept in failureRes, because setContent applies it again on each
        // call.
        getHierarchy().setFailureImage(failureRes, ScalingUtils.ScaleType.CENTER_CROP);
    }

    /**
     * Nothing here makes the bar visible; the listener only hides it.
     */
    public void setPlaceHolderProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    public void setPlaceholderImage(int resource) {
        getHierarchy().setPlaceholderImage(resource, ScalingUtils.ScaleType.CENTER_CROP);
    }

    /**
     * Only records the choice; the hierarchy picks it up on the next setContent call.
     */
    public void setScaleType(String value) {

        GenericDraweeHierarchy genericDraweeHierarchy = (GenericDraweeHierarchy) getHierarchy();
        if (genericDraweeHierarchy != null && !TextUtils.isEmpty(value)) {
            // Looks up a static field of ScaleType by the upper-cased name, e.g. "center_crop"
            // becomes CENTER_CROP; a null result leaves the earlier choice in place.
            ScalingUtils.ScaleType scaleType = (ScalingUtils.ScaleType) Utils.getClassStaticFieldValue(ScalingUtils.ScaleType.class, value.toUpperCase(Locale.ROOT));
            if (scaleType != null) {
                this.scaleType = scaleType;
            }
        }
    }

    /**
     * Needs existing layout params. The width wraps, the height is the image height treated as dp,
     * and the aspect ratio is width over height, e.g. a 300x150 image gives a ratio of 2.0 and a
     * height of dpToPx(150).
     */
    public void updateImageViewSize(ImageInfo imageInfo) {
        if (imageInfo != null) {
            getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            getLayoutParams().height = Utils.dpToPx(imageInfo.getHeight());
            setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
        }
    }

    public void setContent(Object content, boolean fitImage) {

        // The view is visible only for content that is neither null nor an empty string, and the
        // steps below still run in both cases.
        setVisibility(Utils.getVisibilityValue(!"".equals(content) && content != null));

        // Applied before a new controller is built, so a failure during this load shows
        // failureRes.
        getHierarchy().setFailureImage(failureRes, ScalingUtils.ScaleType.CENTER_CROP);
        mControllerListener.setFitImage(fitImage);

        if (scaleType != null){
            getHierarchy().setActualImageScaleType(scaleType);
        }
        // The "http" prefix also matches "https" URLs, and a Uri of any scheme goes through
        // Fresco; setOldController lets Fresco reuse the previous controller.
        if ((content instanceof String && ((String) content).startsWith("http")) || content instanceof Uri) {
            setController(Fresco.newDraweeControllerBuilder().setUri(content.toString()).setControllerListener(mControllerListener).setOldController(getController()).build());
        } else if (content instanceof String) {
            setImageResource(Utils.getDrawableResByName((String) content));
        } else {
            // Any other value is cast to Drawable: null passes the cast and clears the image,
            // while a value of another type throws ClassCastException and falls back to the
            // placeholder.
            try {
                setImageDrawable((Drawable) content);
            } catch (Exception exception) {
                setImageResource(R.drawable.ic_image_placeholder);
            }
        }
    }

    /**
     * An inner class, so it reads the outer view's progressBar and calls its setContent and
     * updateImageViewSize.
     */
    public class ImageViewControllerListener extends BaseControllerListener<Object> {
        public boolean mFitImage = false;
        private Object mAlternativeContent = null;

        private void setAlternativeContent(Object alternativeContent) {
            mAlternativeContent = alternativeContent;
        }

        private void setFitImage(boolean fitImage) {
            mFitImage = fitImage;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // The alternative is cleared before the reload, so if it also fails the next call
            // finds null and stops instead of retrying forever. The one-argument setContent also
            // turns fit mode off for the reload, and in this branch the progress bar stays as it
            // is.
            if (mAlternativeContent != null) {
                Object alternativeContent = mAlternativeContent;
                mAlternativeContent = null;
                setContent(alternativeContent);
            } else if (progressBar != null) {
                progressBar.setVisibility(GONE);
            }
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            // The image info is cast to ImageInfo, so the view resizes to each intermediate image
            // before the final one arrives.
            if (mFitImage) {
                updateImageViewSize((ImageInfo) imageInfo);
            }
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            // In fit mode the progress bar is left untouched; only the non-fit path hides it.
            if (mFitImage) {
                updateImageViewSize((ImageInfo) imageInfo);

            } else {
                if (progressBar != null){
                    progressBar.setVisibility(GONE);
                }
            }

        }
    }


}
