/*
 * Shows a cell with a left and a right action button. After inflation the two buttons are found by
 * id. setData fills the tagged sections through ViewTagHelper and then gives each button a click
 * handler when the data holds an "action" URL for it. A click passes the URL host and the cell
 * data to Library.handleClick. The buttons are found only in onFinishInflate, so setData and the
 * title setters need inflation to be done first.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;
import com.quaravex.nitro.rendering.DynamicRenderer;

import java.util.HashMap;

public class RenderableCellActionButtons extends RenderableConstraintLayout {


    /**
     * Keys in the cell data whose values are parsed as URLs for the button clicks.
     */
    public static final String RIGHT_BUTTON_CLICK_URL = "rightButtonClickUrl";
    public static final String LEFT_BUTTON_CLICK_URL = "leftButtonClickUrl";

    private DynamicButton mLeftActionButton;
    private DynamicButton mRightActionButton;


    public RenderableCellActionButtons(final Context context) {
        super(context);
    }

    public RenderableCellActionButtons(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellActionButtons(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private void _init() {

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

        // These are the only assignments of the button fields, and the methods below use them
        // without null checks.
        mLeftActionButton = findViewById(R.id.leftActionButton);
        mRightActionButton = findViewById(R.id.rightActionButton);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        ViewTagHelper.applySections(this, data);
        // A button gets a listener only when its key is present and the scheme matches, so
        // otherwise it keeps any listener set earlier.
        setButtonClickAction(data, RIGHT_BUTTON_CLICK_URL, mRightActionButton);
        setButtonClickAction(data, LEFT_BUTTON_CLICK_URL, mLeftActionButton);

    }

    public void setLeftActionButtonTitle(String title) {
        mLeftActionButton.setContent(title);

    }

    public void setRightActionButtonTitle(String title) {
        mRightActionButton.setContent(title);
    }

    private void setButtonClickAction(final HashMap<String, Object> cellData, final String key, final DynamicButton button) {
        if (cellData.containsKey(key)) {
            final Uri buttonUrl = Uri.parse(String.valueOf(cellData.get(key)));
            if ("action".equals(buttonUrl.getScheme())) {

                button.setOnClickListener(v -> onButtonClick(buttonUrl, button, cellData, v));

            }
        }
    }

    private void onButtonClick(Uri uri, DynamicButton button, HashMap<String, Object> cellData,View v) {
        final String action = uri.getHost();
		Library.handleClick(getContext(), action, button, cellData);
    }

}
