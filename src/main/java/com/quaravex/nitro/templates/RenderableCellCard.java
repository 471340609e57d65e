/*
 * A card cell with an image, a title and a subtitle. The three child views are found by id after
 * inflation, and setData fills the tagged sections before Utils.disableViewColorIfNotAvailable
 * runs on the image. The setters check each view for null, so they do nothing before inflation or
 * when the layout lacks that id. The view info is built the first time it is asked for and then
 * reused.
 */
package com.quaravex.nitro.templates;

import com.quaravex.nitro.rendering.DynamicRenderer;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.StringUtils;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableCellCard extends RenderableCardView implements RenderableCell {

    /**
     * Built on the first getDynamicViewInfo call and kept for this instance.
     */
    private DynamicViewInfo mDynamicViewInfo;

    private ImageView mImageView = null;
    private DynamicTextView mTextViewTitle = null;
    private DynamicTextView mTextViewSubTitle = null;
    private DynamicRenderer mRenderDelegate = null;


    public RenderableCellCard(final Context context) {
        super(context);
        _init();
    }

    public RenderableCellCard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCellCard(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    @Override
    public void _init() {
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Built only once, so later calls return the same object.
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
        ViewTagHelper.applySections(this, data);
        // This runs after the sections are applied, so it acts on the image state they leave
        // behind.
        Utils.disableViewColorIfNotAvailable(mImageView, data);


    }

    public void setDimensionRatio(String ratio) {

        // The ratio is set only when the image sits in a ConstraintLayout, so its params are
        // ConstraintLayout.LayoutParams, and the text is not empty. An example value is "16:9".
        if (this.mImageView != null && this.mImageView.getLayoutParams() instanceof ConstraintLayout.LayoutParams &&
                !StringUtils.stringIsEmpty(ratio)) {
            ((ConstraintLayout.LayoutParams) this.mImageView.getLayoutParams()).dimensionRatio = ratio;
        }

    }

    public void setImageEnabled(boolean state) {
        if (mImageView != null) {
            // GONE takes the image out of the layout, rather than only hiding it.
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

}
