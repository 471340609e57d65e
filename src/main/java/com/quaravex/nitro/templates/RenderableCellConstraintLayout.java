/*
 * Base cell on ConstraintLayout with an image, a title and a subtitle. After inflation the three
 * child views are found by id and kept in public fields for subclasses and callers. setData fills
 * the tagged sections and then runs Utils.disableViewColorIfNotAvailable on the image. The
 * subclasses shown call super.setData before binding their own views. Each setter checks its view
 * for null, so it does nothing before inflation or when the layout lacks that id.
 */
package com.quaravex.nitro.templates;

import com.quaravex.nitro.rendering.DynamicRenderer;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.StringUtils;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableCellConstraintLayout extends RenderableConstraintLayout implements RenderableCell {

	public static final String TRACKING_EVENT_CATEGORY = "trackingEventCategory";
	public static final String TRACKING_EVENT_TITLE = "trackingEventTitle";

    /**
     * Built on the first getDynamicViewInfo call and reused after that.
     */
    private DynamicViewInfo mDynamicViewInfo;

    /**
     * These fields are null until onFinishInflate runs, and they stay null when the layout has no
     * view with that id.
     */
    public ImageView mImageView = null;
    public DynamicTextView mTextViewTitle = null;
    public DynamicTextView mTextViewSubTitle = null;
    private DynamicRenderer mRenderDelegate = null;


    public RenderableCellConstraintLayout(final Context context) {
        super(context);
        _init();
    }

    public RenderableCellConstraintLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCellConstraintLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Built only once, so every later call returns the same object.
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mImageView = findViewById(R.id.image_view);
        mTextViewTitle = findViewById(R.id.text_view_title);
        mTextViewSubTitle = findViewById(R.id.text_view_subtitle);
    }

    @Override
    public void setData(final HashMap<String, Object> data) {
        // Subclasses call this first, so the sections are applied before their own fields are set.
        ViewTagHelper.applySections(this, data);
        Utils.disableViewColorIfNotAvailable(mImageView, data);
    }

    public void setDimensionRatio(String ratio) {

        // The ratio is set only when the image's params are ConstraintLayout.LayoutParams and the
        // ratio text is not empty.
        if (this.mImageView != null && this.mImageView.getLayoutParams() instanceof ConstraintLayout.LayoutParams &&
                !StringUtils.stringIsEmpty(ratio)) {
            ((ConstraintLayout.LayoutParams) this.mImageView.getLayoutParams()).dimensionRatio = ratio;
        }

    }

    public void setImageEnabled(boolean state) {
        if (mImageView != null) {
            // GONE takes the image out of the layout.
            mImageView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    public void setRenderDelegate(DynamicRenderer renderDelegate) {
        mRenderDelegate = renderDelegate;
    }

    public void setSubTitle(String subtitle) {
        if (mTextViewSubTitle != null) {
            mTextViewSubTitle.setContent(subtitle);
        }
    }

    public void setTitle(String title) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setContent(title);
        }
    }

    public void setTitleTextSize(String textSize) {
        if (mTextViewTitle != null) {
            // The text is read as scaled pixels, so "14" gives 14sp. Non-numeric text throws
            // NumberFormatException, and null throws NullPointerException.
            mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize));
        }
    }
}
