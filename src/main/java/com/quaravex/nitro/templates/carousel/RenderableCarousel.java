/*
 * Shows entries described by structure JSON as pages of a view pager, with a page indicator, an
 * optional action button and optional timed auto-rotation. render builds the pager and indicator,
 * collects entries into mData and sets the item count. In infinite mode, selecting the last loaded
 * page fetches more through APIManager, and onFetchResult appends them and refreshes the adapter.
 * Finite mode instead uses 1000 virtual pages starting at 500 and jumps back at either end.
 * Setters that touch child views need onFinishInflate first, and those that reach pageIndicator or
 * the adapter also need render first.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import app.api.callbacks.ApiDispatchCallback;

import retrofit2.Call;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableConstraintLayout;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class RenderableCarousel extends RenderableConstraintLayout implements ViewPagerDataSource {

    private DynamicTextView mTextViewTitle;
    private DynamicImageButton mButtonAction;
    private RenderableCarouselViewPager mViewPager;
    private PageIndicator pageIndicator;
    private CarouselPagerAdapter adapter;

    private boolean showShadow = true;
    private boolean useCustomImages;
    private Integer imageWidth;
    private Integer imageHeight;

    /**
     * Entries in load order, appended by addData. Fetched entries come from data.entries, and
     * static items are whole data objects counted by staticItemsCount, so mData.size() -
     * staticItemsCount is the offset of fetched entries loaded so far.
     */
    private JsonArray mData = new JsonArray();
    /**
     * Reported item count. Finite mode sets it to mData.size(); infinite mode sets it to the
     * "total" result count, which can exceed what is loaded and drives further fetches.
     */
    private Integer mFetchedDataTotalCount = 0;
    private int staticItemsCount = 0;
    private PageIndicator.IndicatorType indicatorType;

    private String carouselRatio;
    private long mAutorotateInterval = 0;
    /**
     * Advances one page through the indicator. It does not repost itself: rotation continues only
     * when the pager returns to idle and the page change listener calls startAutoRotation again.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            pageIndicator.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    };

    /**
     * -1 means no back buffer has been set yet. setBackBufferCount replaces it with a count of
     * zero or more.
     */
    private int mBackBufferCount = -1;
    private boolean mIsInfinite = false;
    private String mActionUrl = null;
    private String mActionButtonUrl = null;

    public RenderableCarousel(Context context, AttributeSet attrs) {
        super(context);
        _init();

        // Reads the indicator type, which defaults to LINE's id, and the ratio string from XML
        // attributes. The TypedArray is recycled in finally even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RenderableCarousel, 0, 0);
        try {
            int indicatorTypeId = typedArray.getInt(R.styleable.RenderableCarousel_indicatorType, PageIndicator.IndicatorType.LINE.id);
            indicatorType = PageIndicator.IndicatorType.fromId(indicatorTypeId);
            carouselRatio = typedArray.getString(R.styleable.RenderableCarousel_ratio);
        } finally {
            typedArray.recycle();
        }
    }

    public RenderableCarousel(Context context) {
        super(context);
        _init();
    }

    private void _init() {
        setId(View.generateViewId());
    }

    /**
     * Copies customProperties.id and customProperties.title to top-level id and title on the same
     * object, stripping every double-quote character. For example, a title stored with surrounding
     * quotes becomes the bare word. The object is changed in place, before addData adds it to
     * mData.
     */
    private void appendCustomPropertiesToData(JsonObject structureData) {
        JsonElement customPropertiesJson = Utils.getObjectForKeyPath(structureData, "customProperties");

        if (customPropertiesJson == null) {
            return;
        }

        JsonElement id = Utils.getObjectForKeyPath(customPropertiesJson.getAsJsonObject(), "id");
        if (id != null) {
            String idValueWithoutQuotes = id.getAsString().replaceAll("\"", "");
            JsonPrimitive newId = new JsonPrimitive(idValueWithoutQuotes);
            structureData.add("id", newId);
        }

        JsonElement title = Utils.getObjectForKeyPath(customPropertiesJson.getAsJsonObject(), "title");
        if (title != null) {
            String titleValueWithoutQuotes = title.getAsString().replaceAll("\"", "");
            JsonPrimitive newTitle = new JsonPrimitive(titleValueWithoutQuotes);
            structureData.add("title", newTitle);
        }
    }

    /**
     * The structure must contain a substructure array. For each element, entries found under
     * data.entries are appended one by one; otherwise the data object itself is appended as a
     * static item, and elements with neither are skipped. Example: one element with 3 entries plus
     * one with a plain data object adds 4 items and raises staticItemsCount by 1.
     */
    private void addData(JsonObject structureJSON) {
        if (structureJSON == null) {
            return;
        }

        JsonArray substructureArray = (JsonArray) Utils.getObjectForKeyPath(structureJSON, String.format("%s", "substructure"));
        for (JsonElement element : substructureArray) {
            JsonArray entryArray = (JsonArray) Utils.getObjectForKeyPath(element.getAsJsonObject(), String.format("%s.%s", "data", "entries"));

            if (entryArray != null) {
                for (int i = 0; i < entryArray.size(); i++) {
                    mData.add(entryArray.get(i));
                }
            } else {
                JsonObject dataObject = (JsonObject) Utils.getObjectForKeyPath(element.getAsJsonObject(), String.format("%s", "data"));
                if (dataObject != null) {
                    appendCustomPropertiesToData(dataObject);
                    mData.add(dataObject);
                    staticItemsCount++;
                }
            }
        }
    }

    private void addPageIndicator() {
        pageIndicator = PageIndicatorFactory.createIndicator(indicatorType, getContext());
        pageIndicator.setViewPager(mViewPager);
        addView((View) pageIndicator);
    }

    /**
     * Puts the offset into the service params, builds this structure's URL from the hosting
     * activity's root structure name and this view's structure id, and performs the structure call
     * with this carousel wrapped in ApiDispatchCallback. The activity must implement Renderable or
     * the cast throws.
     */
    private void fetchDataAt(final Integer offset) {
        HashMap<String, String> params = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {
            {
                put("offset", String.valueOf(offset));
            }
        });

        String catalogUrl = Utils.getUniqueStructureUrl(((Renderable) getActivity(this)).getRootStructureName(), "fragment", this.getStructureId());
        APIManager
                .getInstance()
                .performCall(
                        "structure",
                        "structure",
                        new ApiDispatchCallback(this),
                        new Object[] { catalogUrl, true, params });
    }

    /**
     * Only a success status is handled: callable is taken as the structure JSON, its entries are
     * appended and the adapter is notified. Any other status leaves mData unchanged.
     */
    private void handleFetchResult(Call response, HashMap args, Object callable, Object userData, int statusCode) {
        if (HttpStatusUtils.isSuccessStatus(statusCode)) {
            JsonObject structureJSON = (JsonObject) callable;
            addData(structureJSON);
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    private void initViewPager() {
        mViewPager.setPageMargin(20);
        mViewPager.setBackgroundColor(getResources().getColor(R.color.carousel_background_color));
        // The adapter gets the image size and custom-image settings stored so far. Later calls to
        // the image setters also push their values to this adapter.
        adapter = new CarouselPagerAdapter(getContext(), this, mIsInfinite);
        adapter.setImageHeight(imageHeight);
        adapter.setImageWidth(imageWidth);
        adapter.setUseCustomImages(useCustomImages);
        mViewPager.setAdapter(adapter);

        // With shadows off, the title's background drawable is removed.
        if (!showShadow) {
            mTextViewTitle.setBackgroundResource(0);
        }

        // A finite carousel starts in the middle of a range of 1000 virtual pages
        if (!mIsInfinite) {
            mViewPager.setCurrentItem(500);
        }

        // The indicator must exist before setBackBufferCount runs, and that happens later in
        // render or setIsInfinite.
        addPageIndicator();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mIsInfinite) {
                    // Fetches when the selected page is the last loaded entry and fewer than the
                    // total are loaded. Example: 10 entries of which 2 are static, total 30,
                    // selecting position 9 fetches at offset 8.
                    if (mData.size() - 1 <= position && mData.size() < mFetchedDataTotalCount) {
                        fetchDataAt(mData.size() - staticItemsCount);
                    }

                    int currentPagerPosition = mViewPager.getCurrentItem();
                    // Moves the minimum forward so no more than mBackBufferCount pages behind the
                    // current one stay reachable. Example: buffer 5, current 12, indicator minimum
                    // 4 gives a new minimum of 7; the pager's minimum only ever rises.
                    if (((currentPagerPosition - mBackBufferCount) > pageIndicator.getMinimumPosition())) {
                        int newMinimumPosition = currentPagerPosition - mBackBufferCount;
                        mViewPager.setMinimumPosition(newMinimumPosition);
                        pageIndicator.setMinimumPosition(newMinimumPosition);
                    }
                } else {
                    // Jump back into the range once either end of the virtual pages is reached
                    if (position == 0) {
                        pageIndicator.setCurrentItem(500);
                    }
                    if (position == 999) {
                        // Example: with a real count of 4 this selects page 503.
                        pageIndicator.setCurrentItem(500 + adapter.getRealCount() - 1);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Auto-rotation pauses while the user drags or the pager settles, and restarts
                // once it is idle.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        startAutoRotation();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        stopAutoRotation();
                }
            }
        });
    }

    private void setPageIndicatorCount(int pageCount) {
    }

    /**
     * Static entry point that hands a structure response to the given carousel's
     * handleFetchResult.
     */
    public static void onFetchResult(RenderableCarousel carousel, Call response, HashMap args, Object callable, Object userData, int statusCode) {
        carousel.handleFetchResult(response, args, callable, userData, statusCode);
    }

    /**
     * Raises the "buttonClickUrl" click through Library.handleClick. The params hold the id from
     * the first substructure's data.id, plus title (localized), buttonClickUrl and clickUrlParams
     * when data.customProperties contains them. The map's initializer reads the JSON at click
     * time, so the values reflect the current structure.
     */
    private void handleButtonClick(View buttonView) {
        Library.handleClick(getContext(), this, "buttonClickUrl", new HashMap<String, Object>() {
            {
                JsonObject structUnboxed = getJson().getAsJsonObject();

                if (structUnboxed.has("substructure")) {
                    if (structUnboxed.get("substructure").getAsJsonArray().size() > 0) {
                        JsonArray sub = structUnboxed.get("substructure").getAsJsonArray();
                        Map<String, Object> subMap = Utils.toMap(sub.get(0).getAsJsonObject());
                        put("id", Utils.getObjectForKeyPath(subMap, "data.id"));
                    }
                }
                JsonObject customProperties = (JsonObject) Utils.getObjectForKeyPath(structUnboxed, String.format("%s.%s", "data", "customProperties"));

                if ((customProperties != null) && customProperties.has("title")) {
                    put("title", Utils.getLocalizedString(customProperties.get("title").getAsString()));
                }
                if ((customProperties != null) && customProperties.has("buttonClickUrl")) {
                    put("buttonClickUrl", customProperties.get("buttonClickUrl").getAsString());
                }
                if ((customProperties != null) && customProperties.has("clickUrlParams")) {
                    put("clickUrlParams", customProperties.get("clickUrlParams").getAsString());
                }
            }
        });
    }

    public static void onButtonClick(RenderableCarousel carousel, View buttonView) {
        carousel.handleButtonClick(buttonView);
    }

    public int getBackBufferCount() {
        return mBackBufferCount;
    }

    public String getButtonClickUrl() {
        return mActionButtonUrl;
    }

    @Override
    public String getClickUrl() {
        return mActionUrl;
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    /**
     * Returns null for an index outside the loaded entries or for a JSON null entry. Any other
     * non-object entry makes getAsJsonObject throw.
     */
    @Override
    public JsonObject getItemAt(int index) {
        if (index >= 0 && index < mData.size()) {
            JsonObject structureItem = mData.get(index).isJsonNull() ? null : mData.get(index).getAsJsonObject();
            if (structureItem == null) {
                return null;
            }

            return structureItem;
        }

        return null;
    }

    @Override
    public String getItemClickUrl() {
        return getClickUrl();
    }

    /**
     * This is the reported total, not mData.size(), so in infinite mode it can exceed the loaded
     * entries.
     */
    @Override
    public int getItemCount() {
        return mFetchedDataTotalCount;
    }

    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    /**
     * Child views are looked up here, so the setters that use them only work after inflation. The
     * action button stays hidden until setButtonClickUrl receives a URL.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mViewPager = (RenderableCarouselViewPager) findViewById(R.id.view_pager);
        mButtonAction = (DynamicImageButton) findViewById(R.id.button_action);
        mButtonAction.setVisibility(GONE);
        mButtonAction.setOnClickListener(new CarouselClickListener(this));
        mTextViewTitle = (DynamicTextView) findViewById(R.id.text_view_title);
    }

    /**
     * Pausing removes any posted rotation step, and resuming posts a new one when an interval is
     * set.
     */
    @Override
    public void onPauseActivity() {
        stopAutoRotation();
    }

    @Override
    public void onResumeActivity() {
        startAutoRotation();
    }

    /**
     * Applies the ratio string as a dimension ratio on this view within the parent's constraints.
     * Any exception, including one from a parent that is not a ConstraintLayout, is logged instead
     * of thrown.
     */
    private void setRatio() {
        if (carouselRatio == null) {
            return;
        }
        try {
            ConstraintLayout parentContainer = (ConstraintLayout) getParent();
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(parentContainer);
            constraints.setDimensionRatio(getId(), carouselRatio);
            constraints.applyTo(parentContainer);
        } catch (Exception e) {
            LoggerManager.error("Invalid carouselRatio: " + carouselRatio + ", e: " + e.getMessage());
        }
    }

    /**
     * The order matters: initViewPager creates pageIndicator before the infinite branch calls
     * setBackBufferCount. The infinite branch also sets the buffer to the number of entries loaded
     * by then and the count to the reported total. Finite mode sets the count only when entries
     * were found.
     */
    @Override
    public void render(String condition, Renderable.RenderCallback renderCallback) {
        RenderableExtensionsKt.renderAndFinish(this, condition, renderCallback);

        setRatio();
        initViewPager();

        if (getJson() != null) {
            addData(getJson());

            HashMap<String, Integer> counts = Utils.getResultCount(getRenderDelegate().getJson());
            if (mIsInfinite) {
                this.setBackBufferCount(mData.size());
                mFetchedDataTotalCount = counts.get("total");
                mViewPager.getAdapter().notifyDataSetChanged();
            } else{
                if(mData.size() > 0){
                    mFetchedDataTotalCount = mData.size();
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
            }
        }

        // Empty when no entries were collected. It then shows the empty view and hides the pager
        // and title.
        boolean isEmpty = !(mData != null && mData.size() > 0);
        showEmptyView(isEmpty);
        showRefreshView(!isEmpty);
    }

    /**
     * The interval is in milliseconds. A positive value posts a rotation step at once; zero stops
     * future starts but leaves an already posted step in place.
     */
    public void setAutoRotating(long time) {
        mAutorotateInterval = time;

        if (mAutorotateInterval > 0) {
            startAutoRotation();
        }
    }

    /**
     * Long.valueOf throws NumberFormatException for a non-numeric string.
     */
    public void setAutoRotating(String time) {
        setAutoRotating(Long.valueOf(time));
    }

    private void startAutoRotation() {
        if (mAutorotateInterval == 0) {
            return;
        }

        this.postDelayed(rotateRunnable, mAutorotateInterval);
    }

    private void stopAutoRotation() {
        this.removeCallbacks(rotateRunnable);
    }

    /**
     * Switches the indicator to infinity mode with the buffer plus 2 pages and resets it to item
     * 0. For example, a buffer of 5 gives 7 pages. pageIndicator must already exist.
     */
    public void setBackBufferCount(int backBuffer) {
        mBackBufferCount = backBuffer;
        pageIndicator.setInfinity(true);
        pageIndicator.setInfinityPagesAmount(mBackBufferCount + 2);
        pageIndicator.setCurrentItem(0);
    }

    public void setBackBufferCount(String backBuffer) {
        setBackBufferCount(Integer.valueOf(backBuffer));
    }

    /**
     * The button is visible only when a URL is given. The title is start-aligned beside it, or
     * centred when it is alone.
     */
    public void setButtonClickUrl(String url) {
        mActionButtonUrl = url;
        mButtonAction.setVisibility(url != null ? VISIBLE : GONE);

        if (url != null) {
            mTextViewTitle.setGravity(Gravity.START);
        } else {
            mTextViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void setCarouselRatio(String carouselRatio) {
        this.carouselRatio = carouselRatio;
    }

    @Override
    public void setClickUrl(String url) {
        mActionUrl = url;
    }

    public void setIcon(String name) {
        mButtonAction.setImageResource(Utils.getDrawableResByName(name));
    }

    /**
     * Treats the value as dp and converts it to pixels; a non-integer string is ignored. The
     * result is stored for an adapter created later and also pushed to one that already exists.
     */
    public void setImageHeight(String height) {
        if (Utils.isInteger(height)) {
            int h = Utils.dpToPx(Integer.parseInt(height));
            if (adapter != null)
                adapter.setImageHeight(h);
            imageHeight = h;
        }
    }

    public void setImageWidth(String width) {
        if (Utils.isInteger(width)) {
            int w = Utils.dpToPx(Integer.parseInt(width));
            if (adapter != null)
                adapter.setImageWidth(w);
            imageWidth = w;
        }
    }

    /**
     * Matches enum constant names case-insensitively, so "circle" becomes CIRCLE. An unknown name
     * is logged and the previous type is kept. Only an indicator created afterwards, in render,
     * uses it.
     */
    public void setIndicatorType(String type) {
        try {
            indicatorType = PageIndicator.IndicatorType.valueOf(type.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            LoggerManager.error("Invalid indicator type: " + type + ", e: " + e.getMessage());
        }
    }

    /**
     * Needs render to have run, because the adapter and pageIndicator are created there. Enabling
     * infinite mode takes the total from the render delegate's JSON, tells the adapter, sets the
     * back buffer to the loaded count and tags the view.
     */
    public void setIsInfinite(boolean isInfinite) {
        mIsInfinite = isInfinite;
        mViewPager.setIsInfinite(isInfinite);

        if (isInfinite) {
            mFetchedDataTotalCount = Utils.getResultCount(getRenderDelegate().getJson()).get("total");
            CarouselPagerAdapter adapter = (CarouselPagerAdapter) mViewPager.getAdapter();
            adapter.notifyDataSetChanged();
            adapter.setIsInfinite(mIsInfinite);

            this.setBackBufferCount(mData.size());
            this.setViewTag("infiniteViewCarousel");
        }

        if (mBackBufferCount == -1 && mIsInfinite) {
            this.setBackBufferCount(mData.size() > 0 ? mData.size() : 5);
        }
    }

    public void setIsInfinite(String str) {
        this.setIsInfinite(Utils.isTrue(str));
    }

    @Override
    public void setJson(Object json) {
        getRenderDelegate().setJson(json);
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case. The value takes effect when
     * initViewPager runs.
     */
    public void setShowShadow(String show) {
        showShadow = Boolean.valueOf(show);
    }

    public void setTitle(String title) {
        mTextViewTitle.setText(Utils.getLocalizedString(title));
    }

    public void setUseCustomImages(String useCustomImages) {
        this.useCustomImages = Utils.isTrue(useCustomImages);
    }

    /**
     * Toggles the pager and title together; the indicator and action button are not changed.
     */
    @Override
    public void showRefreshView(boolean show) {
        int visiblity = Utils.getVisibilityValue(show);
        mViewPager.setVisibility(visiblity);
        mTextViewTitle.setVisibility(visiblity);
    }

    /**
     * Integer.valueOf throws for a non-numeric string. The pager applies the value only if its
     * fixed-duration scroller was installed.
     */
    public void setScrollDuration(String str) {
        int scrollDuration = Integer.valueOf(str);
        mViewPager.setScrollDuration(scrollDuration);
    }
}
