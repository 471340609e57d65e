package com.quaravex.nitro.templates.carousel;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows which page of a looping pager is current. Moving the indicator moves the pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager viewPager);

    void setCurrentItem(int item);

    /**
     * In infinity mode the indicator shows a fixed number of pages counted from the minimum
     * position, instead of one page per item.
     */
    void setInfinity(boolean infinity);

    void setInfinityPagesAmount(int amount);

    int getMinimumPosition();

    void setMinimumPosition(int minimumPosition);

    /**
     * id is the value of the RenderableCarousel indicatorType attribute.
     */
    enum IndicatorType {
        LINE(0),
        CIRCLE(1);

        public final int id;

        IndicatorType(int id) {
            this.id = id;
        }

        /**
         * An unknown id gives LINE.
         */
        public static IndicatorType fromId(int id) {
            for (IndicatorType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return LINE;
        }
    }
}
