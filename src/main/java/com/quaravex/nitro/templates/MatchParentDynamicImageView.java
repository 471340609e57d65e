package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Image view that, when fitting, fills the width of its parent and takes its height from the
 * image's aspect ratio.
 */
public class MatchParentDynamicImageView extends DynamicImageView {

    public MatchParentDynamicImageView(Context context) {
        super(context);
    }

    public MatchParentDynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchParentDynamicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A 400x200 image in a 1080 px wide parent gets 1080x540.
     */
    @Override
    public void updateImageViewSize(ImageInfo imageInfo) {
        if (imageInfo != null) {
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
        }
    }
}
