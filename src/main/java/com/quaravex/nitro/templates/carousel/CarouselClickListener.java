/*
 * One click listener class that serves two owners. The constructor records which kind of target it
 * holds, and onClick passes the clicked view to that owner's static click handler, so the cast
 * always matches the kind.
 */
package com.quaravex.nitro.templates.carousel;

import android.view.View;

public final class CarouselClickListener implements View.OnClickListener {
    public final int listenerKind;
    public final Object target;

    public CarouselClickListener(CarouselPagerAdapter carouselPagerAdapter) {
        this.listenerKind = 0;
        this.target = carouselPagerAdapter;
    }

    public CarouselClickListener(RenderableCarousel renderableCarousel) {
        this.listenerKind = 1;
        this.target = renderableCarousel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 goes to the pager adapter, and any other value is treated as a carousel.
        switch (this.listenerKind) {
            case 0:
                CarouselPagerAdapter.onItemClick((CarouselPagerAdapter) this.target, view);
                return;
            default:
                RenderableCarousel.onButtonClick((RenderableCarousel) this.target, view);
                return;
        }
    }
}
