/*
 * Shows a rating from bound content: the bar is hidden on null; otherwise the rating comes from a
 * String, with a comma accepted as the decimal separator, or from a Float.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRatingBar;

public class DynamicRatingBar
        extends AppCompatRatingBar
        implements DynamicView {

    public DynamicRatingBar(Context context) {
        super(context);
    }

    public DynamicRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(Object content) {
        if (content == null) {
            setVisibility(View.GONE);
            return;
        }

        if (content instanceof String) {
            // For example, "3,5" becomes "3.5" and then 3.5f; a non-numeric string throws
            // NumberFormatException.
            String radioValue = ((String) content).replace(",", ".").toString();
            setRating(Float.parseFloat(radioValue));
        } else {
            // Any other type must be a Float; an Integer or Double here throws ClassCastException.
            setRating(((Float) content).floatValue());
        }
        setVisibility(View.VISIBLE);
    }
}
