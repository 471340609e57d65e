/*
 * Hides the switch for content that Utils.isEmptyContent treats as empty, and for String content
 * shows the localized string as its label.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.quaravex.nitro.tools.Utils;

public class DynamicSwitch extends SwitchCompat implements DynamicView {

    public DynamicSwitch(Context context) {
        super(context);
    }

    public DynamicSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(Object content) {
        setVisibility(Utils.isEmptyContent(content) ? View.GONE : View.VISIBLE);

        // Non-String content leaves the previous label unchanged, since setText is not called.
        if (content instanceof String) {
            setText(Utils.getLocalizedString(((String) content)));
        }
    }
}
