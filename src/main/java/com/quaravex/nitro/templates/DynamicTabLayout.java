/*
 * Controls only visibility from string content: an empty string hides the tab layout, any other
 * string shows it, and the tabs themselves are untouched.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class DynamicTabLayout
        extends TabLayout
        implements DynamicView {

    public DynamicTabLayout(Context context) {
        super(context);
    }

    public DynamicTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(Object content) {
        // Null content leaves the visibility as it was.
        if (content != null) {
            // Non-String content throws ClassCastException at this cast.
            setVisibility(TextUtils.isEmpty((String) content) ? View.GONE : View.VISIBLE);
        }
    }
}
