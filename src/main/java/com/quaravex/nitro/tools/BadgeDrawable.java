/*
 * Paints a red circle in the top right corner of its bounds and, for a positive count, the count
 * in white bold text centred on it. setCount changes what is drawn and asks for a redraw.
 */
package com.quaravex.nitro.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Count badge drawn in the top right corner of a menu icon (as a layer over it). A negative count
 * hides the badge, zero shows a plain dot.
 */
public class BadgeDrawable extends Drawable {

    /**
     * The sp size is scaled by scaledDensity, so the text follows the user's font size setting.
     */
    private static final float TEXT_SIZE_SP = 10f;

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTextBounds = new Rect();
    /**
     * -1 means nothing is drawn until setCount gives zero or more.
     */
    private int mCount = -1;

    public BadgeDrawable(Context context) {
        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        mCount = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCount < 0) return;

        Rect bounds = getBounds();
        // Example: 48 x 48 bounds give radius 12 and a centre 12 px in from the right and top
        // edges, so the circle touches both.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        if (mCount > 0) {
            String text = String.valueOf(mCount);
            mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
            // The y of drawText is the baseline; adding half the text height puts the digits'
            // middle near centerY, while Align.CENTER centres them on centerX.
            canvas.drawText(text, centerX, centerY + mTextBounds.height() / 2f, mTextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBadgePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the corner is painted, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
