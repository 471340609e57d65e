/*
 * Carousel slide view: after inflation it caches its image view, and it holds the counters the
 * pager adapter keeps on each slide, namely its pager slot, the data index it shows and its attach
 * count.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quaravex.nitro.R;

public class CarouselItem extends ConstraintLayout {
    public SimpleDraweeView imageView;
    public int slideIndex = 0;
    public int dataIndex = 0;
    public int attachCount = 0;

    public CarouselItem(Context context) {
        super(context);
    }

    public CarouselItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Stays null for slides not inflated from a layout holding R.id.imageView.
        imageView = (SimpleDraweeView) findViewById(R.id.imageView);
    }
}
