/*
 * Feeds a ViewPager with recycled carousel slides. instantiateItem reuses a released slide or
 * inflates a new one, maps the pager position to a data index, attaches the slide and loads its
 * image. destroyItem returns the slide to the pool once its attach count reaches zero. Images come
 * from a settings lookup by the item's id when custom images are on, else from banner artwork or
 * the item's imageUrl template. Clicks come in through the static onItemClick, which resolves a
 * click URL and passes the item to Library.handleClick if it is clickable.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;
import java.util.Stack;

class CarouselPagerAdapter extends PagerAdapter implements LoopingPagerAdapter {
    private LayoutInflater mInflater;
    /**
     * Pool of detached slides: destroyItem pushes onto it and instantiateItem pops from it before
     * inflating anything new.
     */
    private Stack<ViewGroup> mSlides = new Stack<ViewGroup>();

    private ViewPagerDataSource mDataSource;
    private Context mContext;
    private boolean mIsInfinite;
    private boolean useCustomImages;
    /**
     * Default size filled into image URL templates; the setters replace it but ignore null.
     */
    private int imageWidth = 768;
    private int imageHeight = 384;

    public CarouselPagerAdapter(Context context, ViewPagerDataSource dataSource,
                                boolean isInfinite) {
        mContext = context;
        mDataSource = dataSource;
        mIsInfinite = isInfinite;

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Fills the settings image found for the item's "id" value with the current width and height.
     */
    private String getCustomImageUrl(HashMap item) {
        String value = (String) item.get("id");
        return Utils.generateImageUrlFromTemplate(NitroApplication.getInstance().getSettingsManager()
                .getImageByCustomProperty("id", value), imageWidth, imageHeight);
    }

    @Nullable
    private String getImageUrl(HashMap item) {
        if (useCustomImages) {
            String url = getCustomImageUrl(item);
            // An empty custom URL falls back to the regular artwork, so enabling custom images
            // never leaves a slide blank when regular artwork exists.
            if (TextUtils.isEmpty(url)) {
                return getRegularImageUrl(item);
            }

            return url;
        }

        return getRegularImageUrl(item);
    }

    @Nullable
    private String getItemClickUrl(HashMap<String, Object> item) {
        String clickUrl = null;
        // When customProperties holds a clickUrl, all of its entries are also copied into the item
        // map itself, so the clickability check and click handler see them as top-level keys.
        if (item.containsKey("customProperties")) {
            HashMap themeAttributes = (HashMap) item.get("customProperties");
            if (themeAttributes.containsKey("clickUrl")) {
                clickUrl = (String) themeAttributes.get("clickUrl");
                HashMap props = new HashMap(themeAttributes);
                item.putAll(props);
            }
        }
        return clickUrl;
    }

    @Nullable
    private String getRegularImageUrl(HashMap item) {
        // Banner artwork is tried first; the imageUrl template is used only when that returns
        // null.
        String imageUrl = ArticleUtils.getAdditionalArtworkUrl(item, "BANNER", 1.7f, 2.1f, 768);
        if (imageUrl == null && item.containsKey("imageUrl")) {
            imageUrl = Utils.generateImageUrlFromTemplate((String.valueOf(item.get("imageUrl"))), imageWidth, imageHeight);
        }
        return imageUrl;
    }

    private void handleItemClick(View container) {
        final CarouselItem slide = (CarouselItem) container;

        // Built from the slide's current dataIndex, so a recycled slide reports the item it now
        // shows.
        HashMap itemProps = Utils.toMap(mDataSource.getItemAt(slide.dataIndex));
        String clickUrl = getItemClickUrl(itemProps);
        // An item's own clickUrl wins over the data source's shared one.
        itemProps.put("clickUrl", clickUrl == null ? mDataSource.getItemClickUrl() : clickUrl);

        if (!NitroApplication.getInstance().getApplicationManager().isItemClickable(itemProps, mContext)) {
            return;
        }

        Library.handleClick(mContext, container, "clickUrl", itemProps);
    }

    private void setupImage(CarouselItem container, HashMap item) {
        // A null item or missing URL shows the placeholder; a missing title gives an empty content
        // description.
        String imageUrl = item != null ? getImageUrl(item) : null;
        if (imageUrl != null) {
            container.imageView.setImageURI(Uri.parse(imageUrl));
            container.imageView.setContentDescription(item.containsKey("title") ? (String) item.get("title") : "");
        } else {
            container.imageView.setImageResource(R.drawable.ic_image_placeholder);
        }
        Utils.disableViewColorIfNotAvailable(container.imageView, item);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        CarouselItem slide = (CarouselItem) object;
        // Counts instantiateItem calls on this slide without a matching destroy; the view is
        // detached only at zero.
        slide.attachCount--;

        if (slide.attachCount > 0) {
            // still attached elsewhere, keep the view
            return;
        }

        // Marks the slide as showing no slot or data before it is pooled.
        slide.dataIndex = -1;
        slide.slideIndex = -1;
        container.removeView(slide);
        mSlides.push(slide);
    }

    @Override
    public int getCount() {
        // Fixed large page count so the pager can scroll far in both directions; the data size
        // comes from getRealCount.
        return IndexConverter.ITEM_COUNT;
    }

    @Override
    public int getRealCount() {
        return mDataSource.getItemCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged rebuilds the slides, so pages built before their data
        // arrived are filled.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDataSource.getItemAt(position).get("title").getAsString();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container.isInEditMode()) {
            return null;
        }

        // Example with 4 items: position 502 gives 502 − 500 = 2, so index 2; position 497 gives
        // −3, plus 4 gives index 1.
        int dataIndex = mIsInfinite ? position : IndexConverter.indexFromPosition(position, mDataSource.getItemCount());

        CarouselItem slide;
        if (mSlides.size() > 0) {
            slide = (CarouselItem) mSlides.pop();
        } else {
            slide = (CarouselItem) mInflater.inflate(R.layout.renderable_carousel_item, container, false);

            slide.setOnClickListener(new CarouselClickListener(this));
        }

        // Pages three positions apart share a slideIndex, for example 500 and 503 both give 2, and
        // isViewFromObject matches on this value.
        slide.slideIndex = position % 3;
        slide.dataIndex = dataIndex;

        // Adds the slide only when it is not already a child, so a slide attached twice is not
        // added twice.
        if (slide.getParent() != container) {
            container.addView(slide);
        }

        slide.attachCount++;

        HashMap item = Utils.toMap(mDataSource.getItemAt(dataIndex));
        setupImage(slide, item);

        return slide;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by slot number rather than by reference.
        return ((CarouselItem) view).slideIndex == ((CarouselItem) object).slideIndex;
    }

    public void setImageHeight(Integer height) {
        if (height != null) {
            imageHeight = height;
        }
    }

    public void setImageWidth(Integer width) {
        if (width != null) {
            imageWidth = width;
        }
    }

    public void setIsInfinite(boolean infinite) {
        mIsInfinite = infinite;
    }

    public void setUseCustomImages(boolean value) {
        useCustomImages = value;
    }

    /**
     * Lets CarouselClickListener reach the private click handler.
     */
    public static void onItemClick(CarouselPagerAdapter adapter, View container) {
        adapter.handleItemClick(container);
    }
}
