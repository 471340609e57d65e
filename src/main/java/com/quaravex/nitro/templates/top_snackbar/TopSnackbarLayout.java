/*
 * Fades its own alpha in when the snackbar shows and out when it hides, using the delay and
 * duration in milliseconds that the bar supplies.
 */
package com.quaravex.nitro.templates.top_snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.ContentViewCallback;

/**
 * Root of top_snackbar_layout, the content of a TopSnackBar. Its content fades in and out
 * with the bar.
 */
public class TopSnackbarLayout extends FrameLayout implements ContentViewCallback {

    public TopSnackbarLayout(Context context) {
        super(context);
    }

    public TopSnackbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopSnackbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void animateContentIn(int delay, int duration) {
        // Alpha is set first so the fade starts from fully transparent whatever alpha the view had
        // before; animateContentOut does the same from opaque.
        setAlpha(0f);
        animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
    }

    @Override
    public void animateContentOut(int delay, int duration) {
        setAlpha(1f);
        animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();
    }
}
