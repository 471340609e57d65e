/*
 * A separator view that adds no behaviour of its own: its constructors and overrides only delegate
 * to RenderableLinearLayout, so it renders exactly like that layout while being a distinct type.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.nitro.rendering.DynamicRenderer;

public class RenderableSeparator extends RenderableLinearLayout {

    public RenderableSeparator(Context context) {
        super(context);
    }

    public RenderableSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

}
