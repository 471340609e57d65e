// Stand-in for android-simple-tooltip's SimpleTooltip and SimpleTooltip.Builder (io.github.douglasjunior.
// androidSimpleTooltip, served only by JitPack): the members the app calls. It shows its text in a popup
// next to the anchor view, on the side the gravity names, with a small arrow pointing at the anchor.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder mBuilder;
    private final PopupWindow mPopupWindow;
    private final LinearLayout mContentLayout;

    private SimpleTooltip(Builder builder) {
        mBuilder = builder;
        int gravity = Gravity.getAbsoluteGravity(builder.gravity, builder.anchorView.getLayoutDirection());

        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setBackgroundColor(builder.backgroundColor);
        int padding = (int) SimpleTooltipUtils.pxFromDp(8);
        textView.setPadding(padding, padding, padding, padding);
        if (builder.maxWidth > 0) {
            textView.setMaxWidth((int) builder.maxWidth);
        }

        ImageView arrowView = new ImageView(builder.context);
        // The arrow here is a plain arrowColor rectangle, whereas the library draws a triangle
        // pointing at the anchor.
        arrowView.setImageDrawable(new ColorDrawable(builder.arrowColor));
        boolean vertical = gravity == Gravity.TOP || gravity == Gravity.BOTTOM || gravity == Gravity.CENTER;
        LinearLayout.LayoutParams arrowParams = vertical
                ? new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight)
                : new LinearLayout.LayoutParams((int) builder.arrowHeight, (int) builder.arrowWidth);
        arrowParams.gravity = Gravity.CENTER;

        // The arrow sits on the side that faces the anchor.
        mContentLayout = new LinearLayout(builder.context);
        mContentLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        boolean arrowFirst = gravity == Gravity.BOTTOM || gravity == Gravity.RIGHT;
        if (arrowFirst) {
            mContentLayout.addView(arrowView, arrowParams);
        }
        mContentLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!arrowFirst && gravity != Gravity.CENTER) {
            mContentLayout.addView(arrowView, arrowParams);
        }
        if (builder.dismissOnInsideTouch) {
            mContentLayout.setOnClickListener(v -> dismiss());
        }

        mPopupWindow = new PopupWindow(mContentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        mPopupWindow.setTouchable(true);
    }

    public void show() {
        View anchor = mBuilder.anchorView;
        int gravity = Gravity.getAbsoluteGravity(mBuilder.gravity, anchor.getLayoutDirection());
        mContentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mContentLayout.getMeasuredWidth();
        int height = mContentLayout.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int centerX = location[0] + anchor.getWidth() / 2;
        int centerY = location[1] + anchor.getHeight() / 2;
        int x = centerX - width / 2;
        int y = centerY - height / 2;
        if (gravity == Gravity.TOP) {
            y = location[1] - height;
        } else if (gravity == Gravity.BOTTOM) {
            y = location[1] + anchor.getHeight();
        } else if (gravity == Gravity.LEFT) {
            x = location[0] - width;
        } else if (gravity == Gravity.RIGHT) {
            x = location[0] + anchor.getWidth();
        }
        // Shown at once, placed from an unconstrained measure; the library instead positions the
        // popup after layout through global-layout listeners.
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private int textColor = 0xFFFFFFFF;
        private int backgroundColor = 0xFF000000;
        private int arrowColor = 0xFF000000;
        private float arrowWidth = SimpleTooltipUtils.pxFromDp(30);
        private float arrowHeight = SimpleTooltipUtils.pxFromDp(15);
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private float maxWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder maxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public SimpleTooltip build() {
            if (context == null || anchorView == null) {
                throw new IllegalArgumentException("Context and anchor view must be set.");
            }
            return new SimpleTooltip(this);
        }
    }
}
