// Stand-in for RealtimeBlurView (com.github.mmin18:realtimeblurview, served only by JitPack/JCenter): a view
// that covers what lies behind it with a translucent overlay. It does not blur; the blur radius only
// scales the overlay's opacity.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RealtimeBlurView extends View {

    private static final int OVERLAY_COLOR = 0xAAFFFFFF;
    private float mBlurRadius;

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBlurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    public void setBlurRadius(float radius) {
        if (mBlurRadius != radius) {
            mBlurRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurRadius > 0) {
            float full = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            int alpha = (int) ((OVERLAY_COLOR >>> 24) * Math.min(1f, mBlurRadius / full));
            canvas.drawColor((alpha << 24) | (OVERLAY_COLOR & 0xFFFFFF));
        }
    }
}
