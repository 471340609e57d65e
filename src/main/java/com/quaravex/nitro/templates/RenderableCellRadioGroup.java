/*
 * Fills a radio group and a positive button from a data map, and when the map holds a click URL
 * with the "action" scheme, makes a button click record the group's selected key in that same map
 * under "selectedItem" before passing the URL's host, the button and the map to
 * Library.handleClick. onFinishInflate must run before setData, since setData uses both child
 * views.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;

import java.util.HashMap;

public class RenderableCellRadioGroup extends RenderableCellConstraintLayout {
    private DynamicButton mDynamicButton;
    private DynamicRadioGroup mDynamicRadioGroup;
    /**
     * Keys read from the map given to setData.
     */
    public static final String POSITIVE_BUTTON_CLICK_URL = "positiveButtonClickUrl";
    public static final String POSITIVE_BUTTON_TEXT = "positiveButtonText";


    public RenderableCellRadioGroup(Context context) {
        super(context);
    }

    public RenderableCellRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onPositiveButtonClick(HashMap data, Uri clickUrl, View v) {
        data.put("selectedItem", mDynamicRadioGroup.getSelectedKey());
        Library.handleClick(getContext(), clickUrl.getHost(), mDynamicButton, data);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mDynamicRadioGroup = findViewById(R.id.dynamicRadioGroup);
        mDynamicButton = findViewById(R.id.button_positive);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);

        if (data.containsKey(POSITIVE_BUTTON_TEXT)) {
            mDynamicButton.setContent(data.get(POSITIVE_BUTTON_TEXT));
        }
        mDynamicRadioGroup.setContent(data);
        if (data.containsKey(POSITIVE_BUTTON_CLICK_URL)) {
            Uri clickUrl = Uri.parse(String.valueOf(data.get(POSITIVE_BUTTON_CLICK_URL)));
            String scheme = clickUrl.getScheme();
            if ("action".equals(scheme)) {
                mDynamicButton.setOnClickListener(v -> onPositiveButtonClick(data, clickUrl, v));
            }
        }
    }
}
