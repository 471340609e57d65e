/*
 * Turns JSON structure data into rows of a RecyclerView inside a RelativeLayout, shows them
 * through a RenderableRecyclerViewAdapter, and loads more pages as the user scrolls. setJson and
 * rerender store the JSON in a DynamicRenderer. buildItems turns substructures, local provider
 * data or entry arrays into CellItems and adds container-wide keys to each item's data map.
 * handleEmptyView then shows the list, placeholders, an empty structure or the empty view. The
 * scroll listener and onScrollPaging call fetchItems, and onPaginationResult appends the page.
 * mLastOffset, mLastFetchResultSize, mNumberOfAllItems and mPaginationInProgress hold the paging
 * state they share. onFinishInflate must run before the setters, because it creates the renderer,
 * the adapter and the layout manager that most setters touch.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.EmptyViewUtils;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.interfaces.TrackingHandler;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.FocusableContainer;
import com.quaravex.nitro.templates.interfaces.NotClickable;
import com.quaravex.nitro.templates.recyclerview.BackgroundItemDecoration;
import com.quaravex.nitro.templates.recyclerview.EdgeItemsDecoration;
import com.quaravex.nitro.templates.recyclerview.ExtraSpacedLayoutManager;
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView;
import com.quaravex.nitro.templates.recyclerview.GridSpacingItemDecoration;
import com.quaravex.nitro.templates.recyclerview.LastItemDecoration;
import com.quaravex.nitro.templates.recyclerview.NitroGridLayoutManager;
import com.quaravex.nitro.templates.recyclerview.NitroLinearLayoutManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Predicate;
import com.quaravex.nitro.tools.StartSnapHelper;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tutorial.EnableTutorialEvent;
import com.quaravex.nitro.tutorial.RecyclerViewIdleEvent;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view is its own default OnCellClickListener, since mListener starts as this. It is also the
 * adapter's DataToCellItemsConverter, so raw entry maps the adapter receives are turned into cell
 * items by convert, with the same decorations used for set data.
 */
public class RenderableRecyclerView extends RelativeLayout implements Renderable, Refreshable, OnCellClickListener, RenderableRecyclerViewAdapter.DataToCellItemsConverter {
    public static final String ORIENTATION_VERTICAL = "vertical";
    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    public static final String ORIENTATION_SENSOR = "sensor";
    /**
     * Prefix that marks customProperties keys which appendExtraData copies onto every cell. It is
     * matched against the lowercased key, and its lowercase occurrences are stripped to form the
     * attribute name.
     */
    private static final String CELL = "cell";
    public FocusAwareRecyclerView mRecyclerView = null;
    /**
     * Set only while the idle-scroll handler collects the fully visible renderables, so the
     * collection is not started again before the event is posted.
     */
    private boolean mGetVisibleViewsInProgress;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    public OnCellClickListener mListener = this;
    public RenderableRecyclerViewAdapter mAdapter = null;
    /**
     * Comma-separated section list from setSections, written into each item's data under
     * "sections" when non-empty.
     */
    private String sections = "";

    /**
     * Number of items from the latest build or page. When mUseNumberOfAllItems is false,
     * hasNextPage treats a value of at least one page size as proof that another page exists.
     */
    public int mLastFetchResultSize;
    /**
     * True from the moment a page request starts until onPaginationResult finishes.
     * shouldFetchNextPage checks it, so only one page request is started at a time.
     */
    public boolean mPaginationInProgress = false;
    /**
     * Key under "data" that holds the entries array read by getDefaultCellItems. It is also passed
     * to the render delegate when a page response is converted.
     */
    public String mPathToEntries = "entries";
    /**
     * Offset sent as the "offset" query parameter of the next page request. It is reset to the
     * visible item count after a build and grows by each page's size.
     */
    public int mLastOffset;
    private boolean mUseDefaultImageSize = true;
    private boolean mSupportDifferentSpanSize = false;
    /**
     * When the substructure array is empty and this is true, cells are built from the container's
     * own data entries instead of leaving the list empty.
     */
    private boolean shouldRenderDefaultCellItemsIfEmptySubstructures = true;

    /**
     * When true, a page response's first substructure has its items converted to entries by the
     * render delegate before cells are built. When false, the response object is built as is.
     */
    private boolean shouldConvertRawResponseOfPages = true;
    private boolean showPaginationIndicator = true;
    public BackgroundItemDecoration mBackgroundItemDecoration;
    private boolean disableScrollingOnPagination;

    /**
     * Chooses how hasNextPage decides: by comparing against mNumberOfAllItems (true) or by whether
     * the last fetch filled a page (false).
     */
    private boolean mUseNumberOfAllItems = true;
    private int mNumberOfAllItems;
    /**
     * Count of placeholder cells built by getPlaceholders; it is also handed to the adapter by
     * setCardPerPage.
     */
    private double cardsPerPage;

    /**
     * Paddings are stored in pixels. A side left at zero falls back to mPadding in initSpacing.
     */
    private int mPadding = 0;
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    /**
     * Null means not configured, and then no "cardUseCompatPadding" key is added to item data.
     * Once set, it is written into every item.
     */
    private Boolean mCardUseCompatPadding = null;
    private boolean mClipToPadding = true;
    private LastItemDecoration lastItemDecoration;
    private String imageFileFormat = null;

    /**
     * With a single column and this set to false, horizontal orientation uses a plain
     * LinearLayoutManager. Otherwise a horizontal GridLayoutManager is used, even for one column.
     */
    private boolean useLegacyHorizontalLayoutManager = true;
    private boolean mPaginationEnabled = true;
    /**
     * Extra pixels added to the snap distance by the custom snap helpers, except when the target
     * is the first or last adapter position.
     */
    private int horizontalSnapDistanceOffset = 0;
    private int verticalSnapDistanceOffset = 0;
    private Drawable mFirstItemBackground;
    private Drawable mLastItemBackground;
    private int mFirstItemPaddingTop;
    private int mLastItemPaddingBottom;
    private int extraLayoutSpace;
    /**
     * Passed to the adapter with every appended page to tell it where the new items are inserted.
     */
    private int nextPageInsertionOffset;
    /**
     * Placeholders are shown for empty results only when a placeholder layout name was configured.
     */
    private boolean shouldRenderPlaceholders() {
        return !TextUtils.isEmpty(placeholderLayoutName);
    }

    private boolean mIncludeEdge = true;
    private boolean decorationIsAdded = false;
    private boolean mRefreshFromParent = true;
    /**
     * One-shot flag: the next setValues starts a page fetch at once, with touches blocked, and
     * then clears it.
     */
    private boolean runPaginationAfterValuesSet;
    private String mSyncWithLocalData = null;
    /**
     * Time of the last accepted click, on the elapsedRealtime clock, used by onClick to drop
     * clicks that come within one second.
     */
    private long mLastClickTime = 0;
    /**
     * initVerticalLayoutManager overwrites this with mTabletSpanCount on tablets. Page size and
     * spacing computed later then use the tablet value.
     */
    private int mColumnCount = 1;
    private boolean hasHighlightedItem;
    private int mTabletSpanCount = 1;
    private String mOrientation = null;
    private int mSkipSpacingEnd = 0;
    /**
     * Zero means unset, and setupInitialPrefetchItemCount then leaves the layout manager
     * untouched.
     */
    private int initialPrefetchItemCount;
    private String placeholderLayoutName;

    private String mCellTypeName = null;
    /**
     * Keys read from the pre-filtering criteria map given to setPreFilteringCriteria.
     */
    private static final String PRE_FILTERING_PATH_TO_ARRAY = "pathToArray";
    private static final String PRE_FILTERING_ATTR_KEY_PATH = "attrKeyPath";
    private static final String PRE_FILTERING_ATTR_VALUE_KEY = "attrValueKey";
    private static final String PRE_FILTERING_ATTR_VALUE = "attrValue";
    private static final String PRE_FILTERING_PREDICATE = "predicate";
    private String preFilteringPathToArray;
    private String preFilteringAttrKeyPath;
    /**
     * Value compared against each entry's attribute. It can come from the activity data via
     * attrValueKey or directly from attrValue; attrValue is applied later, so it wins when both
     * are present.
     */
    private Object preFilteringAttrExpectedValue;
    /**
     * Comparison picked by the "predicate" key. While null, validateEntry falls back to plain
     * equality with the expected value.
     */
    private Predicate<HashMap> preFilteringPredicate;
    /**
     * Subtracted from the built item count in buildAndShowContent. For example, 12 items with 2
     * ignored count as 10 when removeItemsIfNeeded computes hasResults and hasNextPage.
     */
    private int ignoredByPagingItemsCount = 0;

    /**
     * All four spacing values are in pixels after dpToPx. Horizontal spacing falls back to twice
     * mSpacing, and vertical spacing to mSpacing.
     */
    private int mSpacing = 0;
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    private int mSkipSpacingStart = 0;
    private GridSpacingItemDecoration mSpacingItemDecoration;
    private OnScrolledListener onScrolledListener;
    /**
     * Attached only in the single-column branch of initVerticalLayoutManager. The remove before
     * add there keeps it from being registered twice when the layout manager is rebuilt.
     */
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Lets a hosting RenderableActivity track the current scroll state of this list.
            Activity activity = getActivity(RenderableRecyclerView.this);
            if (activity instanceof RenderableActivity) {
                ((RenderableActivity) activity).setCurrentScrollViewStatus(newState);
            }
            // Every state change, not only reaching idle, re-checks whether the bottom was reached
            // and a page should load.
            onScrollPaging(getFirstVisibleItemPosition(), getVisibleItemCount(), mLayoutManager.getItemCount());
            // Dragging or settling posts an event that enables the tutorial.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                EventBus.getDefault().post(new EnableTutorialEvent(true));
            }

            // Only non-grid managers are handled here. The cast relies on every other manager set
            // by this class being a LinearLayoutManager.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !(mLayoutManager instanceof GridLayoutManager)) {
                LinearLayoutManager manager = (LinearLayoutManager) mLayoutManager;
                // NO_POSITION means no item is completely visible, so no event is posted in that
                // case.
                if (!mGetVisibleViewsInProgress && manager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    mGetVisibleViewsInProgress = true;
                    ArrayList<Renderable> renderableChildren = new ArrayList<>();
                    // Walks the inclusive range of completely visible positions. For example,
                    // positions 2 to 4 give three entries in the list.
                    for (int i = manager.findFirstCompletelyVisibleItemPosition(); i <= manager.findLastCompletelyVisibleItemPosition(); i++) {
                        Renderable child = null;
                        View visibleItem = recyclerView.findViewHolderForAdapterPosition(i).itemView;
                        if (visibleItem instanceof ViewGroup) {
                            if (((ViewGroup) visibleItem).getChildCount() > 0) {
                                // The first direct child that implements Renderable is taken, and
                                // the loop stops as soon as one is found.
                                for (int j = 0; j < ((ViewGroup) visibleItem).getChildCount() && (child == null); j++) {
                                    if (((ViewGroup) visibleItem).getChildAt(j) instanceof Renderable) {
                                        child = ((Renderable) ((ViewGroup) visibleItem).getChildAt(j));
                                    }
                                }
                            }
                            // A ViewGroup without a Renderable child is cast itself. An item view
                            // that is not a ViewGroup leaves child null, and null is added to the
                            // list.
                            if (child == null) {
                                child = (Renderable) visibleItem;
                            }
                        }
                        renderableChildren.add(child);
                    }
                    // Subscribers receive the visible renderables in adapter order once scrolling
                    // has stopped.
                    EventBus.getDefault().post(new RecyclerViewIdleEvent(renderableChildren));
                    mGetVisibleViewsInProgress = false;
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the horizontal delta is forwarded; dy is dropped.
            if (onScrolledListener != null) {
                onScrolledListener.onScrolled(recyclerView, dx);
            }
        }
    };
    /**
     * Created in onFinishInflate. It holds the current JSON that buildItems, getEmptyStructure,
     * addNavArgs and getEmptyViewText read.
     */
    private DynamicRenderer mRenderDelegate = null;
    /**
     * Created on first use and then reused, so enableHandlingUserInteractions removes the same
     * instance that was added.
     */
    private RecyclerView.OnItemTouchListener disabler;

    public RenderableRecyclerView(Context context) {
        super(context);
    }

    public RenderableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the list from the given json.
     */
    @Override
    public void rerender(Object json) {
        // Unlike setJson, this does not call setValuesFromJson, so view attributes are not
        // re-applied, and items are passed on with saveList false.
        JsonObject dataJson = (JsonObject) Utils.toJsonObject(json);
        getRenderDelegate().setJson(dataJson);
        buildAndShowContent(dataJson, false);
    }

    /**
     * Stores the JSON, applies its attributes to this view (the setters below), then builds the
     * list with saveList true. The setters must run first because buildItems reads the state they
     * set.
     */
    @Override
    public void setJson(Object json) {
        getRenderDelegate().setJson(json);
        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());
        buildAndShowContent(json, true);
    }

    /**
     * The argument is only checked for null. Items are built from the JSON stored in the render
     * delegate, so the delegate must be given the JSON before this is called.
     */
    public void buildAndShowContent(Object json, boolean saveList) {
        if (json == null) {
            return;
        }

        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = buildItems(getRenderDelegate().getJson());

        // Both counters start from the built size minus the items that do not count for paging,
        // before visibility filtering looks at them.
        mLastOffset = values.size() - ignoredByPagingItemsCount;
        mLastFetchResultSize = values.size() - ignoredByPagingItemsCount;


        // Visibility rules may drop items, and the counters are then reset to what is left.
        removeItemsIfNeeded(values);

        handleEmptyView(values, saveList);

    }

    /**
     * Removes items whose customProperties "visibility" string evaluates to false. Items without
     * custom properties or without a visibility value stay. Afterwards both paging counters equal
     * the remaining count.
     */
    private void removeItemsIfNeeded(ArrayList<RenderableRecyclerViewAdapter.CellItem> values) {
        Iterator<RenderableRecyclerViewAdapter.CellItem> iterator = values.iterator();
        // hasResults uses the count from before removal, adjusted by ignoredByPagingItemsCount, so
        // hidden items do not change the result for the other items.
        boolean hasResults = mLastFetchResultSize > 0;
        // Computed once before the loop, so every item is judged against the same page state.
        boolean hasNextPage = hasNextPage();
        while (iterator.hasNext()) {
            HashMap<String, Object> customProperties = iterator.next().getCustomProperties();
            if (customProperties == null) {
                continue;
            }
            String visibility = (String) customProperties.get("visibility");
            if (TextUtils.isEmpty(visibility) || evaluateVisibilityConditions(hasResults, hasNextPage, visibility)) {
                continue;
            }
            iterator.remove();
        }
        mLastOffset = values.size();
        mLastFetchResultSize = values.size();
    }

    /**
     * Combines two conditions. "!ifSinglePage" needs a next page, "ifSinglePage" needs none, and
     * neither token leaves the page condition true. "!ifEmptyResults" needs results, and
     * "ifEmptyResults" needs none. For example, "!ifSinglePage,ifEmptyResults" returns hasNextPage
     * && !hasResults.
     */
    private boolean evaluateVisibilityConditions(boolean hasResults, boolean hasNextPage, String visibility) {
        // The negated tokens are checked first because contains("ifSinglePage") also matches
        // "!ifSinglePage".
        boolean hidesIfSinglePage = visibility.contains("!ifSinglePage");
        boolean hidesIfEmptyResults = visibility.contains("!ifEmptyResults");
        boolean showsIfEmptyResults = visibility.contains("ifEmptyResults") && !hidesIfEmptyResults;
        boolean showsIfSinglePage = visibility.contains("ifSinglePage") && !hidesIfSinglePage;
        boolean pageCondition = hasNextPage;
        if (!hidesIfSinglePage) {
            pageCondition = showsIfSinglePage ? !hasNextPage : true;
        }
        if (hidesIfEmptyResults) {
            return pageCondition && hasResults;
        }
        if (!showsIfEmptyResults) {
            return pageCondition;
        }
        return pageCondition && !hasResults;
    }

    /**
     * A configured local provider replaces the JSON as the data source, and its list size becomes
     * the total count. Otherwise the total is read from the JSON before cells are built. Sync and
     * extra data (header, zebra, cell properties) then run in that order on whichever list
     * resulted.
     */
    public ArrayList<RenderableRecyclerViewAdapter.CellItem> buildItems(JsonObject dataJson) {
        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = new ArrayList<>();
        String localDataName = getLocalProvider();
        if (localDataName != null) {
            values = getLocalValues(localDataName);
        } else {
            setNumberOfAllItems(dataJson);
            values = getCellItems(dataJson);
        }
        if (mSyncWithLocalData != null) {
            syncWithLocalData(values, mSyncWithLocalData);
        }
        appendExtraData(dataJson, values, true);
        return values;
    }

    /**
     * With real items, the empty view is hidden, the list is shown, touches are re-enabled and the
     * values are set. An empty result picks, in order: an emptyStructure URL, placeholders, or the
     * plain empty view.
     */
    public void handleEmptyView(ArrayList<RenderableRecyclerViewAdapter.CellItem> values, boolean saveList) {
        if (!isCellItemsEmpty(values)) {
            showEmptyView(false);
            showRefreshView(true);
            enableHandlingUserInteractions();
            setValues(values, saveList);
        } else {
            String emptyRendering = getEmptyStructure();
            Renderable parent = this;
            // The empty structure is refreshed through the parent when mRefreshFromParent is set
            // and the parent is Renderable; otherwise through this view.
            if (mRefreshFromParent && getParent() instanceof Renderable) {
                parent = ((Renderable) this.getParent());
            }

            if (!TextUtils.isEmpty(emptyRendering)) {
                // The refresh only happens when the direct parent is Renderable. Otherwise an
                // empty result with an emptyStructure shows nothing new.
                if (getParent() instanceof Renderable) {
                    parent.getRenderDelegate().refreshWithURL(emptyRendering, true, true, result -> {
                    });
                }
            } else if (shouldRenderPlaceholders()) {
                ArrayList<RenderableRecyclerViewAdapter.CellItem> placeholders = getPlaceholders();
                showEmptyView(false);
                showRefreshView(true);
                // Placeholders block touches until real values arrive through the non-empty
                // branch, which calls enableHandlingUserInteractions.
                disableHandlingUserInteractions();
                setValues(placeholders, saveList);
            } else {
                showEmptyView(true);
                showRefreshView(false);
            }
        }
    }

    /**
     * Adds the shared disabler, which intercepts every touch so no cell reacts until it is removed
     * again.
     */
    private void disableHandlingUserInteractions() {
        if (disabler == null) {
            disabler = new RecyclerViewDisabler();
        }
        mRecyclerView.addOnItemTouchListener(disabler);
    }

    private void enableHandlingUserInteractions() {
        mRecyclerView.removeOnItemTouchListener(disabler);
    }

    /**
     * A RenderableBlurredBackgroundHeaderList parent first gets one "renderable_cell_container"
     * item. The loop then runs while i < cardsPerPage, so 2.5 yields three placeholders. Only
     * placeholders with data are kept, and they share the common recycled view pool.
     */
    private ArrayList<RenderableRecyclerViewAdapter.CellItem> getPlaceholders() {
        ArrayList<RenderableRecyclerViewAdapter.CellItem> placeholders = new ArrayList<>();
        if (getParent() instanceof RenderableBlurredBackgroundHeaderList) {
            placeholders.add(new RenderableRecyclerViewAdapter.CellItem(new HashMap<String, Object>(), "renderable_cell_container"));
        }
        for (int i = 0; i < cardsPerPage; i++) {
            RenderableRecyclerViewAdapter.CellItem item =
                    new RenderableRecyclerViewAdapter.CellItem(new HashMap<String, Object>(), placeholderLayoutName);
            if (item.hasData()) {
                item.setCommonRecycledViewPool(true);
                placeholders.add(item);
            }
        }
        return placeholders;
    }

    /**
     * Has no body here. buildItems calls it with the freshly built list whenever
     * mSyncWithLocalData is non-null.
     */
    public void syncWithLocalData(ArrayList<RenderableRecyclerViewAdapter.CellItem> values, String syncWithLocalData) {

    }

    /**
     * Highlighting is disabled for local-provider lists. The expanded item is marked before the
     * values reach the adapter, so the first bind already shows it.
     */
    public void setValues(ArrayList<RenderableRecyclerViewAdapter.CellItem> values, boolean updateList) {
        mAdapter.setHighlightedViewEnabled(hasHighlightedItem && getLocalProvider() == null);
        setExpandedItem(values);
        mAdapter.addValues(values, updateList);
        if (runPaginationAfterValuesSet) {
            // Pagination that runs straight after setting values blocks touches and marks a fetch
            // in progress; onPaginationResult or appendItems re-enables touches.
            disableHandlingUserInteractions();
            mPaginationInProgress = true;
            fetchItems(mLastOffset);
            runPaginationAfterValuesSet = false;
        }

        updateFocus();
    }

    /**
     * Reads "expandItemPosition" from the activity extras and expands that item. For position 3 in
     * a list of 10, item 3 is expanded and items 3 and 2 get bottom separators.
     */
    public void setExpandedItem(ArrayList<RenderableRecyclerViewAdapter.CellItem> values) {
        String expandItemPosition = Utils.getValue(Utils.getExtrasData(getActivity(this)), "expandItemPosition", null);
        if (TextUtils.isEmpty(expandItemPosition)) {
            return;
        }

        int cellId = Integer.parseInt(expandItemPosition);
        values.get(cellId).setExpanded(1);

        if (cellId < values.size() - 1) {
            values.get(Integer.parseInt(expandItemPosition)).setBottomSeparatorVisible(true);
        }
        if (cellId > 0) {
            values.get(Integer.parseInt(expandItemPosition) - 1).setBottomSeparatorVisible(true);
        }
    }

    /**
     * Returns the data.customProperties.emptyStructure string from the stored JSON, or null when
     * the key is absent.
     */
    private String getEmptyStructure() {
        JsonElement emptyStructureElement = Utils.getObjectForKeyPath(getRenderDelegate().getJson(), String.format("%s.%s.%s", "data", "customProperties", "emptyStructure"));
        String emptyStructure = null;
        if (null != emptyStructureElement) {
            emptyStructure = emptyStructureElement.getAsString();
        }
        return emptyStructure;
    }

    @Override
    public ArrayList<RenderableRecyclerViewAdapter.CellItem> convert(ArrayList<HashMap<String, Object>> entries) {
        return convertToCellItems(entries);
    }

    /**
     * Every entry becomes a cell of the fixed mCellTypeName. Unlike getCellItems, entries are not
     * skipped for lacking data, and sections and compat padding are added as well.
     */
    public ArrayList<RenderableRecyclerViewAdapter.CellItem> convertToCellItems(ArrayList<HashMap<String, Object>> entries) {
        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = new ArrayList<RenderableRecyclerViewAdapter.CellItem>();

        for (HashMap<String, Object> entry : entries) {
            RenderableRecyclerViewAdapter.CellItem item = new RenderableRecyclerViewAdapter.CellItem(entry, mCellTypeName);
            addStructureCustomScheme(item.getData());
            addClickUrl(item.getData());
            addHasBack(item.getData());
            addStructureQueryParams(item.getData());
            addRootStructureName(item.getData());
            addSectionsVisibility(item.getData());
            addCardUseCompatPadding(item.getData());
            values.add(item);
        }

        return values;
    }

    /**
     * Needs a cell type, because convertToCellItems uses mCellTypeName for every entry; without
     * it, an error is logged and nothing changes.
     */
    public void setData(ArrayList<HashMap<String, Object>> entries) {
        if (entries == null) {
            return;
        }
        if (TextUtils.isEmpty(mCellTypeName)) {
            LoggerManager.error("Cell type must be defined on setting data only");
            return;
        }
        setValues(convertToCellItems(entries), true);
    }

    /**
     * Each add helper below writes its key only when the configured value is non-empty. Callers
     * decide whether a value already in the entry is kept (getCellItems checks containsKey) or
     * overwritten (getDefaultCellItems does not).
     */
    private void addRootStructureName(HashMap<String, Object> data) {
        if (getRootStructureName() != null && !getRootStructureName().isEmpty()) {
            data.put("structureRoot", getRootStructureName());
        }
    }

    private void addCardUseCompatPadding(HashMap<String, Object> data) {
        if (null != mCardUseCompatPadding) {
            data.put("cardUseCompatPadding", mCardUseCompatPadding);
        }
    }

    private void addSectionsVisibility(HashMap<String, Object> data) {
        if (!TextUtils.isEmpty(sections)) {
            data.put("sections", sections);
        }
    }

    private void addHasBack(HashMap<String, Object> data) {
        if (!TextUtils.isEmpty(getHasBack())) {
            data.put("hasBack", getHasBack());
        }
    }

    private void addClickUrl(HashMap<String, Object> data) {
        if (!TextUtils.isEmpty(getClickUrl())) {
            data.put("clickUrl", getClickUrl());
        }
    }

    private void addStructureCustomScheme(HashMap<String, Object> data) {
        if (!TextUtils.isEmpty(getStructureCustomScheme())) {
            data.put("structureref", getStructureCustomScheme());
        }
    }

    private void addStructureQueryParams(HashMap<String, Object> data) {
        if (getStructureQueryParams() != null && !getStructureQueryParams().isEmpty()) {
            data.put("structureQueryParams", getStructureQueryParams());
        }
    }

    /**
     * The total count is set to the local list size, so hasNextPage turns false once all local
     * items are shown.
     */
    public ArrayList<RenderableRecyclerViewAdapter.CellItem> getLocalValues(String localDataName) {
        List<HashMap<String, Object>> localData = NitroApplication.getInstance().getApplicationManager().fetchLocalData(localDataName);
        ArrayList<RenderableRecyclerViewAdapter.CellItem> localValues = getCellItems(localData);
        mNumberOfAllItems = localValues.size();
        return localValues;
    }

    /**
     * Entries without a resolvable template or without data are skipped. Only four keys are added
     * here: the custom scheme, clickUrl, hasBack and the query params.
     */
    private ArrayList<RenderableRecyclerViewAdapter.CellItem> getCellItems(List<HashMap<String, Object>> entries) {
        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = new ArrayList<>();
        if (entries != null && entries.size() > 0) {
            for (HashMap<String, Object> entry : entries) {
                String templateName = getCellTemplateName(entry);
                if (TextUtils.isEmpty(templateName)) {
                    continue;
                }
                RenderableRecyclerViewAdapter.CellItem item = new RenderableRecyclerViewAdapter.CellItem(entry, templateName);
                if (!item.hasData()) {
                    continue;
                }
                addStructureCustomScheme(item.getData());
                addClickUrl(item.getData());
                addHasBack(item.getData());
                addStructureQueryParams(item.getData());
                values.add(item);
            }
        }
        return values;
    }

    /**
     * An empty list counts as empty, and so does a list whose first item's data carries
     * "errorCode". A first item with null data counts as content. Only the first item is
     * inspected.
     */
    private boolean isCellItemsEmpty(ArrayList<RenderableRecyclerViewAdapter.CellItem> values) {
        if (values.isEmpty()) {
            return true;
        }

        HashMap<String, Object> valuesData = values.get(0).getData();

        if (valuesData == null) {
            return false;
        }

        // check if attrs include 'errorCode'
        return valuesData.containsKey("errorCode");
    }

    /**
     * The RecyclerView's focus handling is refreshed only when focus handling is enabled and this
     * view is in focus.
     */
    private void updateFocus() {
        if (isFocusHandlingEnabled() && isInFocus()) {
            mRecyclerView.updateViewsFocus();
        }
    }


    /**
     * Expects a "substructure" array on the JSON. A substructure with a template becomes one cell.
     * A substructure without one expands into default cells from its own entries. An empty array
     * falls back to the container's own data when shouldRenderDefaultCellItemsIfEmptySubstructures
     * allows it.
     */
    public ArrayList<RenderableRecyclerViewAdapter.CellItem> getCellItems(JsonObject dataJson) {
        JsonArray substructures = dataJson.get("substructure").getAsJsonArray();

        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = new ArrayList<RenderableRecyclerViewAdapter.CellItem>();

        if (substructures.size() > 0) {
            for (JsonElement jsonElement : substructures) {
                JsonObject substructure = (JsonObject) jsonElement;

                // The custom properties of this substructure, not of the container. They feed both
                // the item data and the item's separate customProperties map.
                JsonObject customProperties = (JsonObject) Utils.getObjectForKeyPath(substructure, "data.customProperties");

                //check if substructure has template attribute
                if (substructure.has("template")) {
                    // An unknown template name is logged and the substructure is skipped, so the
                    // list keeps rendering.
                    String templateName = getRenderDelegate().getInternalTemplateName(substructure.get("template").getAsString());
                    if (templateName == null) {
                        LoggerManager.warn("Template for cell '" + substructure.get("template").getAsString() + " not found");
                        continue;
                    }
                    HashMap<String, Object> attrMap;

                    // A substructure with nested substructures is passed whole under "json", and
                    // its custom properties are not flattened into the data.
                    if (substructure.get("substructure") != null && substructure.get("substructure").getAsJsonArray().size() > 0) {
                        attrMap = new HashMap<String, Object>() {
                            {
                                put("json", jsonElement);
                            }
                        };
                    } else {
                        // Properties are flattened to strings: primitives by getAsString, objects
                        // and arrays as JSON text. For example,
                        // {"title":"A","size":3,"tags":["x"]} becomes "A", "3" and "[\"x\"]".
                        attrMap = new HashMap<>();
                        if (customProperties != null) {
                            for (String key : customProperties.keySet()) {
                                JsonElement value = customProperties.get(key);
                                attrMap.put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                            }

                            // With lazyRenderingEnabled true, the whole substructure JSON is added
                            // as well, so the cell can render it later.
                            JsonElement lazyRenderingPropElem = Utils.getObjectForKeyPath(customProperties, "lazyRenderingEnabled");
                            if (lazyRenderingPropElem != null && lazyRenderingPropElem.getAsBoolean()) {
                                // we put whole json to cell for lazy rendering
                                attrMap.put("json", jsonElement);
                            }
                        }
                    }
                    RenderableRecyclerViewAdapter.CellItem item = new RenderableRecyclerViewAdapter.CellItem(attrMap, templateName);
                    // Kept as a separate map, because removeItemsIfNeeded and the span size lookup
                    // read visibility and spanSize from it.
                    item.setCustomProperties(Utils.toMap(customProperties, false));
                    if (!item.hasData()) {
                        continue;
                    }

                    // Each guard lets a value from the substructure's own properties win over the
                    // container-wide value. Compat padding, below, is written unconditionally.
                    if (!item.getData().containsKey("clickUrl")) {
                        addClickUrl(item.getData());
                    }
                    if (!item.getData().containsKey("hasBack")) {
                        addHasBack(item.getData());
                    }
                    if (!item.getData().containsKey("structureQueryParams")) {
                        addStructureQueryParams(item.getData());
                    }
                    if (!item.getData().containsKey("structureRoot")) {
                        addRootStructureName(item.getData());
                    }
                    if (!item.getData().containsKey("structureref")) {
                        addStructureCustomScheme(item.getData());
                    }
                    if (!item.getData().containsKey("navArgs")) {
                        addNavArgs(item.getData());
                    }
                    if (!item.getData().containsKey("containerBundle")) {
                        addContainerBundle(item.getData());
                    }
                    addCardUseCompatPadding(item.getData());

                    values.add(item);
                } else {
                    // obtain default cell with rendered data
                    values.addAll(getDefaultCellItems(substructure, Utils.toMap(customProperties, false)));
                }
            }
        } else if (shouldRenderDefaultCellItemsIfEmptySubstructures) {
            // without substructures the cell items are built from the data itself
            values.addAll(getDefaultCellItems(dataJson, Utils.toMap((JsonObject) Utils.getObjectForKeyPath(dataJson, "data.customProperties"), false)));
        }
        return values;
    }

    /**
     * navArgs is read from the container's stored JSON as a string and parsed into a map before it
     * is put in the entry.
     */
    private void addNavArgs(HashMap<String, Object> data) {
        JsonElement navArgs = Utils.getObjectForKeyPath(getRenderDelegate().getJson(), "data.customProperties.navArgs");
        if (null == navArgs) {
            return;
        }
        data.put("navArgs", Utils.toMap(navArgs.getAsString()));
    }

    /**
     * The containerBundle element is turned back into JSON text and parsed into a map, so an
     * object value arrives as nested map data.
     */
    public void addContainerBundle(HashMap<String, Object> data) {
        JsonElement containerBundleJson = Utils.getObjectForKeyPath(getRenderDelegate().getJson(), String.format("%s.%s.%s", "data", "customProperties", "containerBundle"));
        if (null == containerBundleJson) {
            return;
        }
        data.put("containerBundle", Utils.toMap(containerBundleJson.toString()));
    }

    /**
     * Builds cell items from the entries of the given json, or a single item from its data if there are no entries.
     */
    private ArrayList<RenderableRecyclerViewAdapter.CellItem> getDefaultCellItems(JsonObject dataJSON, HashMap<String, Object> customProperties) {
        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = new ArrayList<RenderableRecyclerViewAdapter.CellItem>();
        String width = null;
        String height = null;
        // Image size overrides are read only when default image sizing is on. Otherwise imageUrl
        // stays in the entry untouched.
        if (customProperties != null && mUseDefaultImageSize) {
            width = (String) customProperties.get("imageWidth");
            height = (String) customProperties.get("imageHeight");
        }

        // Entries live at data.<mPathToEntries>, by default data.entries. Their absence switches
        // to the single-item branch below.
        JsonElement jsonElement = Utils.getObjectForKeyPath(dataJSON, String.format("%s.%s", "data", mPathToEntries));
        JsonArray entries = null;
        if (jsonElement != null) {
            entries = jsonElement.getAsJsonArray();
        }

        int position = 0;
        // Filtering is active only when an attribute key path was configured; the predicate alone
        // does not turn it on.
        boolean shouldFilterEntries = !TextUtils.isEmpty(preFilteringAttrKeyPath);
        if (entries != null) {
            for (JsonElement jsonEntry : entries) {
                HashMap entry = Utils.toMap((JsonObject) jsonEntry);
                // Empty entries and entries that fail the pre-filter are skipped before they get a
                // position number.
                if (entry.isEmpty() || (shouldFilterEntries && !fitsPreFilteringCriteria(entry))) {
                    continue;
                }

                if (entry.containsKey("imageUrl") && mUseDefaultImageSize) {
                    entry.put("image",
                            NitroApplication.getInstance().getSettingsManager().getDefaultHttpScheme() + ":" + String.valueOf(entry
                                    .get("imageUrl"))
                                    .replace("{width}", width != null ? width : getResources().getDimensionPixelSize(R.dimen.default_icon_size) + "")
                                    .replace("{height}", (height != null) ? height : getResources().getDimensionPixelSize(R.dimen.default_icon_size) + "")
                                    .replace("{suffix}", getImageFileFormat()));
                    // Removing imageUrl leaves only the resolved "image" key, so the cell reads a
                    // single value.
                    entry.remove("imageUrl");
                }

                // Positions count only the entries that were kept, so filtered entries leave no
                // gaps. The values run 0, 1, 2 and so on.
                entry.put("position", position++);
                addStructureCustomScheme(entry);
                addClickUrl(entry);
                addHasBack(entry);
                addStructureQueryParams(entry);
                addSectionsVisibility(entry);
                addCardUseCompatPadding(entry);
                addNavArgs(entry);
                addContainerBundle(entry);

                // Entries without a resolvable template are dropped here. In the no-entries branch
                // below, the template is not checked.
                String templateName = getCellTemplateName(entry);
                if (!TextUtils.isEmpty(templateName)) {
                    RenderableRecyclerViewAdapter.CellItem item = new RenderableRecyclerViewAdapter.CellItem(entry, templateName);
                    item.setCustomProperties(customProperties);
                    values.add(item);
                }
            }
        } else {
            // Without an entries array, the whole data object becomes one cell carrying the same
            // decorations.
            HashMap entry = Utils.toMap((JsonObject) Utils.getObjectForKeyPath(dataJSON, "data"));
            addStructureCustomScheme(entry);
            addClickUrl(entry);
            addHasBack(entry);
            addStructureQueryParams(entry);
            addSectionsVisibility(entry);
            addCardUseCompatPadding(entry);
            addNavArgs(entry);
            addContainerBundle(entry);
            String templateName = getCellTemplateName(entry);
            RenderableRecyclerViewAdapter.CellItem item = new RenderableRecyclerViewAdapter.CellItem(entry, templateName);
            item.setCustomProperties(customProperties);
            values.add(item);
        }

        return values;
    }

    /**
     * Without a path, the entry itself is tested. With a path, the entry passes when any element
     * of that list passes. For example, with pathToArray "tags", attrKeyPath "id" and attrValue
     * "5", tags [{id:"3"},{id:"5"}] passes.
     */
    private boolean fitsPreFilteringCriteria(HashMap entry) {
        if (TextUtils.isEmpty(preFilteringPathToArray)) {
            return validateEntry(entry);
        }

        Object filteringArray = Utils.getObjectForKeyPath(entry, preFilteringPathToArray);
        // A missing path or a value that is not a list rejects the entry.
        if (!(filteringArray instanceof List)) {
            return false;
        }
        return Utils.findFirst((List<HashMap>) filteringArray, this::validateEntry) != null;
    }

    /**
     * The configured predicate takes precedence. Otherwise the check is plain equality.
     */
    private boolean validateEntry(HashMap entry) {
        if (preFilteringPredicate != null) {
            return preFilteringPredicate.test(entry);
        }
        Object actualValue = Utils.getObjectForKeyPath(entry, preFilteringAttrKeyPath);
        // Objects.equals treats two nulls as equal, and values of different classes, such as "5"
        // and 5, as unequal.
        return Objects.equals(actualValue, preFilteringAttrExpectedValue);
    }

    private boolean matchesExpectedValue(HashMap obj) {
        Object actualValue = Utils.getObjectForKeyPath(obj, preFilteringAttrKeyPath);
        return Objects.equals(actualValue, preFilteringAttrExpectedValue);
    }

    private boolean notMatchesExpectedValue(HashMap obj) {
        Object actualValue = Utils.getObjectForKeyPath(obj, preFilteringAttrKeyPath);
        return !Objects.equals(actualValue, preFilteringAttrExpectedValue);
    }

    /**
     * The four ordering checks below cast the attribute to Comparable. A null value, a
     * non-comparable value or a type mismatch throws inside the try, and the entry is then
     * rejected.
     */
    private boolean isGreaterThanExpected(HashMap obj) {
        try {
            Object actualValue = Utils.getObjectForKeyPath(obj, preFilteringAttrKeyPath);
            Comparable pathValue = (Comparable) actualValue;
            return pathValue.compareTo(preFilteringAttrExpectedValue) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isLessThanExpected(HashMap obj) {
        try {
            Object actualValue = Utils.getObjectForKeyPath(obj, preFilteringAttrKeyPath);
            Comparable pathValue = (Comparable) actualValue;
            return pathValue.compareTo(preFilteringAttrExpectedValue) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isGreaterOrEqualExpected(HashMap obj) {
        try {
            Object actualValue = Utils.getObjectForKeyPath(obj, preFilteringAttrKeyPath);
            Comparable pathValue = (Comparable) actualValue;
            return pathValue.compareTo(preFilteringAttrExpectedValue) >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isLessOrEqualExpected(HashMap obj) {
        try {
            Object actualValue = Utils.getObjectForKeyPath(obj, preFilteringAttrKeyPath);
            Comparable pathValue = (Comparable) actualValue;
            return pathValue.compareTo(preFilteringAttrExpectedValue) <= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A configured mCellTypeName takes precedence; the application manager's choice is used only
     * when it is empty, although it is looked up in both cases.
     */
    private String getCellTemplateName(HashMap<String, Object> data) {
        String cellTemplateName = NitroApplication.getInstance().getApplicationManager().getListCellTypeName(data, mCellTypeName);

        return !TextUtils.isEmpty(mCellTypeName) ? mCellTypeName : cellTemplateName;
    }

    /**
     * The value from setImageFileFormat takes precedence over the client config, which defaults to
     * "jpeg".
     */
    private String getImageFileFormat() {
        String imageFileFormatFromClientConfig = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("imageFileFormat", "jpeg");
        return imageFileFormat != null ? imageFileFormat : imageFileFormatFromClientConfig;
    }

    /**
     * Adds, in order, an optional header cell at index 0, zebra flags, and the "cell"-prefixed
     * container properties to every item.
     */
    public void appendExtraData(JsonObject dataJson, ArrayList<RenderableRecyclerViewAdapter.CellItem> items, boolean appendHeader) {
        if (appendHeader) {
            JsonElement header = Utils.getObjectForKeyPath(dataJson, "data.customProperties.cellHeader");
            // A header is added only when the list has items. headerData, when present, is a
            // string parsed into the header's data map.
            if (items.size() > 0 && header != null) {
                JsonElement headerData = Utils.getObjectForKeyPath(dataJson, "data.customProperties.headerData");

                items.add(0, new RenderableRecyclerViewAdapter.CellItem(headerData != null ? Utils.toMap(headerData.getAsString()) : new HashMap<String, Object>(), header.getAsString()));
            }
        }

        // mark every item for zebra style
        if (Utils.getObjectForKeyPath(dataJson, "data.customProperties.zebraStyle") != null) {
            // Items with null data are skipped because the flag lives in the data map.
            for (RenderableRecyclerViewAdapter.CellItem item : items) {
                if (item.getData() != null) {
                    item.getData().put("zebraStyle", true);
                }
            }
        }

        // Cell properties come from the container's customProperties. The cast to a String-valued
        // map relies on those values being strings.
        JsonElement substructuresCustomProperties = Utils.getObjectForKeyPath(dataJson, "data.customProperties");
        if (substructuresCustomProperties != null) {
            HashMap<String, String> customProperties = (HashMap) Utils.toMap((JsonObject) substructuresCustomProperties);
            // Reflection collection defaults to true when the flag is absent.
            boolean cellPropertyReflectionEnabled = Utils.getBooleanValue(customProperties.get("cellPropertyReflectionEnabled"), true);
            HashMap<String, String> cellCustomProperties = null;
            for (RenderableRecyclerViewAdapter.CellItem item : items) {
                if (item.getData() == null) {
                    continue;
                }

                Iterator<Map.Entry<String, String>> it = customProperties.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    if (!entry.getKey().toLowerCase().startsWith(CELL)) {
                        continue;
                    }
                    // For example, "cellBackgroundColor" gives "BackgroundColor". That name is set
                    // on the item by reflection, and "backgroundColor" is put into the data unless
                    // already present.
                    String cellAttributeName = entry.getKey().replace(CELL, "");
                    String attributeValue = entry.getValue();
                    if (cellPropertyReflectionEnabled) {
                        if (cellCustomProperties == null) {
                            cellCustomProperties = new HashMap<>();
                        }
                        cellCustomProperties.put(cellAttributeName, attributeValue);
                    }
                    // Setting by reflection happens whether or not cellPropertyReflectionEnabled
                    // is true; that flag only controls collecting the map for the adapter.
                    Utils.setPropertyWithReflection(item, cellAttributeName, attributeValue, String.class);

                    String attrName = cellAttributeName.substring(0, 1).toLowerCase() + cellAttributeName.substring(1);
                    if (!item.getData().containsKey(attrName)) {
                        item.getData().put(attrName, attributeValue);
                    }
                }
            }
            // The adapter keeps the first collected map: later builds do not replace it once it is
            // non-null. The map stays null when no item had data.
            if (cellPropertyReflectionEnabled && mAdapter.getCellCustomProperties() == null) {
                mAdapter.setCellCustomProperties((HashMap) cellCustomProperties);
            }
        }
    }

    /**
     * The order matters: the renderer must exist before any setter runs, the views must be found
     * before the adapter is attached, and the layout manager needs the progress bar to place it.
     * Paging state starts from zero.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initDynamicRenderer();
        mRecyclerView = findViewById(R.id.recycleView);
        mProgressBar = findViewById(R.id.progress_bar);
        createAdapter();
        mAdapter.setHighlightedViewEnabled(hasHighlightedItem && getLocalProvider() == null);
        mRecyclerView.setAdapter(mAdapter);

        initVerticalLayoutManager();

        resetPaginationState();
    }

    /**
     * Only a true value attaches a PagerSnapHelper; a false value does not detach an existing one.
     */
    public void setPagerSnapHelperEnabled(String isPagerSnapHelperEnabled) {
        if (Utils.isTrue(isPagerSnapHelperEnabled)) {
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        }
    }

    @Override
    public void onFinishRender() {
        // Each render replaces the spacing and background decorations. fetchItems removes the
        // background one when a page is requested.
        initSpacing();
        removeItemDecoration(mBackgroundItemDecoration);
        // Built from the first and last item backgrounds and paddings. Settings changed after this
        // call take effect only at the next render.
        mBackgroundItemDecoration = new BackgroundItemDecoration(mFirstItemBackground, mFirstItemPaddingTop, mLastItemBackground, mLastItemPaddingBottom);
        mRecyclerView.addItemDecoration(mBackgroundItemDecoration);
    }

    /**
     * Called on every render. The old spacing decoration is removed first, so spacing is not
     * applied twice.
     */
    private void initSpacing() {
        removeItemDecoration(mSpacingItemDecoration);
        if (hasSpacing()) {
            // For example, setSpacing(8) stored as 16 px with no explicit axes gives vertical
            // spacing 16 and horizontal spacing 32.
            mSpacingItemDecoration = new GridSpacingItemDecoration(mColumnCount, getVerticalSpacing(), getHorizontalSpacing(), mIncludeEdge, mSkipSpacingStart, mSkipSpacingEnd);
            mRecyclerView.addItemDecoration(mSpacingItemDecoration);
        }

        // A side set to zero falls back to mPadding, so a zero side cannot be set while a general
        // padding exists.
        int paddingStart = getPadding(mPaddingLeft, mPadding);
        int paddingEnd = getPadding(mPaddingRight, mPadding);
        int paddingTop = getPadding(mPaddingTop, mPadding);
        int paddingBottom = getPadding(mPaddingBottom, mPadding);

        // Left and right map to start and end, so they swap in right-to-left layouts.
        mRecyclerView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

        mRecyclerView.setClipToPadding(mClipToPadding);
    }

    private int getPadding(int paddingValue, int defaultPadding) {
        return paddingValue == 0 ? defaultPadding : paddingValue;
    }

    private boolean hasSpacing() {
        return mSpacing > 0 || mHorizontalSpacing > 0 || mVerticalSpacing > 0;
    }

    private int getHorizontalSpacing() {
        return mHorizontalSpacing <= 0 ? mSpacing * 2 : mHorizontalSpacing;
    }

    private int getVerticalSpacing() {
        return mVerticalSpacing <= 0 ? mSpacing : mVerticalSpacing;
    }

    public void initDynamicRenderer() {
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }


    /**
     * The adapter starts with no values and with whatever listener mListener holds at that moment,
     * which is this unless changed.
     */
    public void createAdapter() {
        mAdapter = new RenderableRecyclerViewAdapter(null, mListener);
    }

    /**
     * Called by fetchItems with the final query map just before the URL is built; nothing is added
     * here.
     */
    public void addCustomQueryParams(HashMap<String, String> params) {
        // Override if needed for custom implementation.
    }

    /**
     * hasDecoration compares with equals, so adding the same decoration twice is ignored, and
     * removing one that is not attached does nothing.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null && !hasDecoration(decoration)) {
            mRecyclerView.addItemDecoration(decoration);
        }
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null && hasDecoration(decoration)) {
            mRecyclerView.removeItemDecoration(decoration);
        }
    }

    private boolean hasDecoration(RecyclerView.ItemDecoration decoration) {
        for (int i = 0; i < mRecyclerView.getItemDecorationCount(); i++) {
            if (decoration.equals(mRecyclerView.getItemDecorationAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a structure request for the next page: the fragment name, the query params with
     * offset and limit, and the service, then performs the call with onPaginationResult as the
     * callback. Callers set mPaginationInProgress before calling.
     */
    public void fetchItems(int offset) {
        removeItemDecoration(mBackgroundItemDecoration);
        // The fragment comes from this view's root structure name or, when that is empty, from the
        // hosting RenderableActivity.
        String fragment = getRootStructureName();
        String strId = "";
        if (getJson().has("id")) {
            strId = getJson().get("id").getAsString();
        }

        Activity activity = getActivity(this);
        if (TextUtils.isEmpty(fragment) && activity instanceof RenderableActivity) {
            fragment = ((RenderableActivity) activity).getRootStructureName();
        }
        // A structure id that differs from the fragment name is folded into a unique structure
        // URL, so the request targets this list's fragment.
        if (fragment != null && !TextUtils.isEmpty(fragment) && !TextUtils.isEmpty(strId) && !fragment.equals(strId)) {
            fragment = Utils.getUniqueStructureUrl(fragment, "fragment", strId);
        }
        // Query params are looked up in order: this view's, then the activity's, then the defaults
        // for the "structure" service.
        HashMap<String, String> queryParams = getQueryParameters();
        if (queryParams == null && activity instanceof RenderableActivity) {
            queryParams = ((RenderableActivity) activity).getQueryParameters();
        }
        String service = "structure";
        if (queryParams == null) {
            queryParams = APIManager.getDefaultParamsForService("structure");
        }
        // For example, offset 20 with a page size of 10 adds offset=20 and limit=10 before the
        // service's custom params are merged.
        if (queryParams != null) {
            queryParams.put("offset", String.valueOf(offset));
            queryParams.put("limit", String.valueOf(getPageSize()));
            queryParams = APIManager.getCustomParamsForService("structure", queryParams);
        }

        addCustomQueryParams(queryParams);
        // An unparsable URL stops the request.
        URL validatedURL = DynamicRenderer.validateUrl(String.format("%s://%s", "structureref", fragment));
        if (validatedURL == null) {
            return;
        }
        LoggerManager.debug("protocol %s", validatedURL.getProtocol());
        boolean isStructureRef = validatedURL.getProtocol().equals("structureref");
        String version = null;
        // A structureref URL becomes host plus path as the fragment, with version "structure". Any
        // other scheme names the service by its host and sends no fragment.
        if (isStructureRef) {
            fragment = validatedURL.getHost() + validatedURL.getPath();
            version = "structure";
        } else {
            service = validatedURL.getHost();
            fragment = null;
        }
        // The indicator appears only while a pagination fetch is running and when it is enabled.
        if (showPaginationIndicator && mPaginationInProgress) {
            showProgressIndicator();
        }

        if (disableScrollingOnPagination) {
            disableHandlingUserInteractions();
        }

        Object[] callParams = getCallParams(queryParams, fragment);
        mRecyclerView.removeItemDecoration(mBackgroundItemDecoration);

        // The call's result arrives in onPaginationResult through getPaginationApiCallback.
        getAPIManager().performCall(service, version, getPaginationApiCallback(), callParams);
    }

    /**
     * Touches are re-enabled and lazy views are asked to render whatever the result.
     */
    private void onPaginationResult(Call response, HashMap responseHeaders, Object responseBody, Object error, int status) {
        enableHandlingUserInteractions();
        EventBus.getDefault().post(new RenderLazyViewsEvent());

        // A cancelled call hides the progress bar and clears mPaginationInProgress, then returns
        // without appending anything.
        if (response != null && response.isCanceled()) {
            hideProgressIndicator();
            mPaginationInProgress = false;
            return;
        }
        // Only a body without error and with a success status is appended. Failures fall through
        // to hiding the indicator and clearing the in-progress flag.
        if (responseBody != null && error == null && HttpStatusUtils.isSuccessStatus(status)) {
            JsonObject dataJSON = Utils.toJsonObject(responseBody);
            ArrayList<RenderableRecyclerViewAdapter.CellItem> values = null;
            if (!shouldConvertRawResponseOfPages) {
                values = getCellItems(dataJSON);
            } else {
                // The page's first substructure holds the items. Its data is converted to entries
                // under mPathToEntries before cells are built from that substructure.
                JsonElement jsonElement = Utils.getObjectForKeyPath(dataJSON, String.format("%s.%s", "substructure", "0"));
                getRenderDelegate().convertItemsToEntries((JsonObject) jsonElement.getAsJsonObject().get("data").getAsJsonObject(), mPathToEntries);
                values = getCellItems(jsonElement.getAsJsonObject());
            }
            appendExtraData(dataJSON, values, false);
            // For example, an offset of 20 and a 10-item page give a next offset of 30.
            mLastFetchResultSize = values.size();
            mLastOffset = mLastOffset + mLastFetchResultSize;

            appendItems(values, false);
        }
        hideProgressIndicator();
        mPaginationInProgress = false;
        // After the next layout, paging is checked again, so a page too short to fill the screen
        // leads to another fetch. The listener removes itself so it runs once.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onScrollPaging(getFirstVisibleItemPosition(), getVisibleItemCount(), mLayoutManager.getItemCount());
            }
        });
    }

    /**
     * The call parameters are the fragment, true, and the query map. This view's own query
     * parameters are merged over the resolved map, so they win on equal keys.
     */
    private Object[] getCallParams(HashMap<String, String> queryParams, String fragment) {
        Object[] params = new Object[3];
        if (getQueryParameters() != null && getQueryParameters().size() != 0) {
            queryParams.putAll(getQueryParameters());
        }

        params[0] = fragment;
        params[1] = true;
        params[2] = queryParams;

        return params;
    }

    public APIManager.ApiManagerCallback getPaginationApiCallback() {
        return this::onPaginationResult;
    }

    /**
     * Empty pages are ignored. Items are appended only when the adapter already holds items, at
     * nextPageInsertionOffset.
     */
    public void appendItems(ArrayList<RenderableRecyclerViewAdapter.CellItem> items, boolean saveList) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (mAdapter.getItemCount() > 0) {
            mAdapter.addValues(items, true, nextPageInsertionOffset, saveList);
        }

        updateFocus();

        enableHandlingUserInteractions();
    }

    public void hideProgressIndicator() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Scrolls to the last item first, so the indicator appears next to the end of the list.
     */
    public void showProgressIndicator() {
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     * On tablets mColumnCount is replaced by mTabletSpanCount for good. One column gives a linear
     * manager with the scroll listener, and more than one gives a grid with the optional span
     * lookup. The progress bar is placed below the list.
     */
    private void initVerticalLayoutManager() {
        mColumnCount = Utils.isTablet() ? mTabletSpanCount : mColumnCount;

        if (mColumnCount <= 1) {
            mLayoutManager = new NitroLinearLayoutManager(getContext());
            mRecyclerView.removeOnScrollListener(mRecyclerViewOnScrollListener);
            mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
        } else {
            mLayoutManager = new NitroGridLayoutManager(getContext(), mColumnCount);
            setupSpanSizeLookup();
        }
        setupExtraLayoutSpace();
        setupInitialPrefetchItemCount();
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Layout rules are skipped when no progress bar view was found.
        if (mProgressBar == null) {
            return;
        }
        // The current params are copied so the rules can be added without losing the existing
        // size.
        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(mRecyclerView.getLayoutParams());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(mProgressBar.getLayoutParams());

        recyclerViewParams.addRule(RelativeLayout.ABOVE, R.id.progress_bar);

        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mRecyclerView.setLayoutParams(recyclerViewParams);
        mProgressBar.setLayoutParams(progressBarParams);
    }

    /**
     * Portrait gives a vertical list. Any other value, including landscape, gives a horizontal
     * one.
     */
    private void initSensorOrientation() {
        int orientation = Utils.getScreenOrientation();
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                initVerticalLayoutManager();
                break;
            }
            default: {
                initHorizontalLayoutManager();
                break;
            }
        }
    }

    /**
     * Uses a local column count, so mColumnCount is left unchanged here. The progress bar sits at
     * the end edge, centered vertically.
     */
    private void initHorizontalLayoutManager() {
        int columnCount = Utils.isTablet() ? mTabletSpanCount : mColumnCount;
        if (columnCount == 1 && !useLegacyHorizontalLayoutManager) {
            mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        } else {
            mLayoutManager = new GridLayoutManager(getContext(), columnCount,
                    RecyclerView.HORIZONTAL, false);
        }
        setupExtraLayoutSpace();
        setupInitialPrefetchItemCount();
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (mProgressBar == null) {
            return;
        }
        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(mRecyclerView.getLayoutParams());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(mProgressBar.getLayoutParams());

        recyclerViewParams.addRule(RelativeLayout.START_OF, R.id.progress_bar);
        recyclerViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBarParams.setMargins(0, 0, 0, 0);

        mRecyclerView.setLayoutParams(recyclerViewParams);
        mProgressBar.setLayoutParams(progressBarParams);
    }

    /**
     * The extra layout space is applied only to managers that implement ExtraSpacedLayoutManager.
     */
    private void setupExtraLayoutSpace() {
        if (mLayoutManager instanceof ExtraSpacedLayoutManager) {
            ((ExtraSpacedLayoutManager) mLayoutManager).setExtraSpace(extraLayoutSpace);
        }
    }

    /**
     * Applies the prefetch count only when one is set and the manager is linear; grid managers
     * qualify because they extend LinearLayoutManager.
     */
    public void setupInitialPrefetchItemCount() {
        if (initialPrefetchItemCount == 0) {
            return;
        }
        if (!(mLayoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
        linearLayoutManager.setInitialPrefetchItemCount(initialPrefetchItemCount);
    }

    /**
     * The span lookup is installed only for a grid with more than one column when different span
     * sizes were enabled.
     */
    private void setupSpanSizeLookup() {
        if (!(mLayoutManager instanceof GridLayoutManager)) {
            return;
        }
        if (mColumnCount > 1 && mSupportDifferentSpanSize) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            gridLayoutManager.setSpanSizeLookup(createSpanSizeLookup());
        }
    }

    private GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.mValues == null) {
                    return 1;
                }
                HashMap<String, Object> attrsHash = mAdapter.mValues.get(position).getCustomProperties();
                if (attrsHash == null) {
                    return 1;
                }
                Object spanSizeObject = attrsHash.get("spanSize");
                if (Utils.isInteger(spanSizeObject)) {

                    return Integer.parseInt(spanSizeObject.toString());
                }
                return 1;
            }
        };
    }

    /**
     * The page size depends on the column count, so the tablet override in
     * initVerticalLayoutManager changes the requested limit.
     */
    public int getPageSize() {
        return Utils.getPageSize(mColumnCount);
    }

    /**
     * Fetches when the last visible position reaches the end exactly. For example, first 15 and 5
     * visible out of 20 gives 20 == 20, so a page at mLastOffset is requested.
     */
    public void onScrollPaging(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mPaginationEnabled) {
            return;
        }
        if (totalItemCount == 0) {
            return;
        }

        if (shouldFetchNextPage(totalItemCount, firstVisibleItem + visibleItemCount)) {
            mPaginationInProgress = true;
            fetchItems(mLastOffset);
        }
    }

    /**
     * By total count: for example, 40 shown of 45 with offset 40 means there is a next page. Both
     * the item count and the offset must stay below the total.
     */
    public boolean hasNextPage() {
        if (mUseNumberOfAllItems) {
            return mLayoutManager.getItemCount() < mNumberOfAllItems && mLastOffset < mNumberOfAllItems;
        }
        // Without a total, a fetch that filled a whole page suggests more. For example, 10 of a
        // 10-item page gives true, and 7 gives false.
        return mLastFetchResultSize >= getPageSize();
    }

    /**
     * Setting the same adapter again makes the RecyclerView drop its current views and bind them
     * anew.
     */
    public void resetAdapterState() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The explicit numberOfAllItems property takes precedence. Otherwise the "total" of the result
     * count is used, and any failure there sets 0, which makes count-based hasNextPage false.
     */
    public void setNumberOfAllItems(JsonObject json) {
        JsonElement mNumberOfAllItemsElement = Utils.getObjectForKeyPath(json, "data.customProperties.numberOfAllItems");
        if (mNumberOfAllItemsElement != null) {
            mNumberOfAllItems = mNumberOfAllItemsElement.getAsInt();
        } else {
            try {
                mNumberOfAllItems = (Integer) Utils.getResultCount(json).get("total");
            } catch (Exception e) {
                mNumberOfAllItems = 0;
            }
        }

    }

    /**
     * Clears the in-progress flag, the offset and the total, so the next build starts paging from
     * zero.
     */
    public void resetPaginationState() {
        mPaginationInProgress = false;
        mLastOffset = 0;
        mNumberOfAllItems = 0;
    }

    @Override
    public void lazyRender() {
        // Skipped while the grandparent is a FocusableContainer that is out of focus, so hidden
        // lists do not load.
        if (getParent().getParent() instanceof FocusableContainer
                && !((FocusableContainer) getParent().getParent()).isInFocus()) {
            return;
        }
        // Fetches this list's structure by root name and structure id, using the default
        // "structure" params.
        HashMap<String, String> defaultParams = APIManager.getDefaultParamsForService("structure");
        refreshWithURL(Utils.getUniqueStructureUrl("structureref", getRootStructureName(), "fragment", getStructureId()),
                true, false, true, !shouldRenderPlaceholders(), result -> {
                }, defaultParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The adapter is told about attachment first. The event bus is subscribed only for views
        // that render lazily on an event.
        mAdapter.onRvAttachedToWindow(mRecyclerView);
        if (isLazyRenderOnEvent()) {
            Utils.registerForEventBus(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering happens unconditionally, matching the conditional register in
        // onAttachedToWindow.
        mAdapter.onRvDetachedFromWindow(mRecyclerView);
        Utils.unRegisterForEventBus(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        Renderable.super.onRenderLazyViewsEvent(event);
    }

    @Override
    public void onClick(View v, RenderableRecyclerViewAdapter.CellItem item) {
        // A click within one second of the last accepted one is dropped, and the timer is not
        // reset by it.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            // mis-clicked, do nothing
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // A clickUrl in the custom properties takes precedence over the one in data, and is copied
        // into data so later handlers see it.
        Object clickUrlValue = Utils.getObjectForKeyPath(item.getCustomProperties(), "clickUrl");
        String clickUrl = !TextUtils.isEmpty((String) clickUrlValue) ? (String) clickUrlValue : (String) Utils.getObjectForKeyPath(item.getData(), "clickUrl");
        //if customData contains clickUrl pass it to data also
        if (!TextUtils.isEmpty((String) clickUrlValue)) {
            item.getData().put("clickUrl", clickUrl);
        }

        //if view has attrs NotClickable Interface we do not pass it through clickUrl listener.
        if (v instanceof NotClickable) return;
        // NotClickable views stop here after the copy. Items without a URL or not clickable for
        // the application manager stop as well.
        if (TextUtils.isEmpty(clickUrl)) {
            return;
        }
        if (!NitroApplication.getInstance().getApplicationManager().isItemClickable(item.getData(), getContext())) {
            return;
        }

        // For editorial elements the custom properties go in first, so data values override them
        // on equal keys.
        HashMap<String, Object> data = new HashMap<>();
        if (Utils.isEditorialElement(item.getData()) && item.getCustomProperties() != null) {
            data.putAll(item.getCustomProperties());
        }
        data.putAll(item.getData());

        Library.handleClick(getContext(), v, "clickUrl", data);

        // Tracking runs after the click is handled. trackingConfig is stored as text and parsed
        // into a map.
        if (item.getData().containsKey("trackingConfig")) {
            TrackingHandler.handleTrackingConfig(Utils.toMap(String.valueOf(item.getData().get("trackingConfig"))));
        }

        if (item.getData().containsKey("eventTrackingConfig")) {
            RenderableExtensionsKt.publishEventFromKey(item.getData(), "eventTrackingConfig");
        }
        if (item.getData().containsKey("customProperties")) {
            HashMap<String, Object> customProperties = item.getCustomProperties();
            if (customProperties != null && customProperties.containsKey("clickTrackingConfig")) {
                Object clickTrackingObject = customProperties.get("clickTrackingConfig");
                // clickTrackingConfig may already be a map or may be text that needs parsing.
                if (clickTrackingObject instanceof HashMap) {
                    TrackingHandler.handleTrackingConfig((HashMap) clickTrackingObject);
                } else {
                    TrackingHandler.handleTrackingConfig(Utils.toMap(String.valueOf(clickTrackingObject)));
                }
            }
        }
        if (item.getData().containsKey("trackingEventTitle")) {
            RenderableExtensionsKt.publishArticleEvent(item.getData(), String.valueOf(item.getData().get("trackingEventTitle")));
        }
    }

    /**
     * Counts from first to last visible inclusive. For example, first 4 and last 9 give 6. Grid is
     * tested first because GridLayoutManager extends LinearLayoutManager.
     */
    private int getVisibleItemCount() {
        int lastVisibleItem = 0;
        if (mLayoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager staggeredGridLayoutManager = (LinearLayoutManager) mLayoutManager;
            lastVisibleItem = staggeredGridLayoutManager.findLastVisibleItemPosition();
        }
        return lastVisibleItem - getFirstVisibleItemPosition() + 1;
    }



    public int getFirstVisibleItemPosition() {
        int firstItemPosition = 0;
        if (mLayoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            firstItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager staggeredGridLayoutManager = (LinearLayoutManager) mLayoutManager;
            firstItemPosition = staggeredGridLayoutManager.findFirstVisibleItemPosition();
        }
        return firstItemPosition;
    }

    /**
     * No fetch while one is in progress, none before the exact end, and none without a next page.
     */
    public boolean shouldFetchNextPage(int totalItemCount, int lastVisibleItem) {
        return !mPaginationInProgress && lastVisibleItem == totalItemCount && hasNextPage();
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public void showEmptyView(boolean flag) {
        View emptyView = getEmptyView();
        // if empty view has custom implementation
        if (emptyView instanceof ConstraintLayout) {
            // A custom ConstraintLayout empty view gets both its visibility and its text. A plain
            // DynamicTextView gets only the text.
            emptyView.setVisibility(Utils.getVisibilityValue(flag));
            DynamicTextView tvEmpty = emptyView.findViewById(R.id.tvEmpty);
            tvEmpty.setText(getEmptyViewText());
        }
        // a plain dynamic text view only gets the text
        else if (emptyView instanceof DynamicTextView) {
            ((DynamicTextView) emptyView).setText(getEmptyViewText());
        }
        // Padding comes from separate dimensions for horizontal and vertical lists.
        if (mLayoutManager instanceof LinearLayoutManager) {
            boolean isHorizontal = ((LinearLayoutManager) mLayoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
            if (emptyView != null) {
                emptyView.setPaddingRelative(emptyView.getPaddingStart(), getResources().getDimensionPixelSize(isHorizontal ? R.dimen.empty_recycler_view_padding_top_horizontal :
                        R.dimen.empty_recycler_view_padding_top_vertical), emptyView.getPaddingEnd(), getResources().getDimensionPixelSize(isHorizontal ? R.dimen.empty_recycler_view_padding_bottom_horizontal :
                        R.dimen.empty_recycler_view_padding_bottom_vertical));
            }
        }
    }


    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public void showRefreshView(boolean isView) {
        // The list itself is hidden or shown; getRefreshView returns this whole layout.
        mRecyclerView.setVisibility(isView ? VISIBLE : GONE);
    }

    @Override
    public String getEmptyViewText() {
        JsonElement emptyViewTextElement = Utils.getObjectForKeyPath(getRenderDelegate().getJson(), String.format("%s.%s.%s", "data", "customProperties", "emptyViewText"));
        // A configured emptyViewText is a localization key that is translated; otherwise the
        // generic no-data message is used.
        if (null != emptyViewTextElement) {
            //If emptyviewText is typed with key, transform it to proper keyword
            return LocalizationManager.getInstance().getTranslatedStringByName(emptyViewTextElement.getAsString());
        }
        //if there is no text specified, get no data message
        return EmptyViewUtils.getNoDataMessage(this);
    }

    public String getCellTypeName() {
        return mCellTypeName;
    }

    public void setCellType(String cellTypeName) {
        mCellTypeName = cellTypeName;
    }

    /**
     * The string setters below that use Integer.parseInt throw NumberFormatException on
     * non-numeric input.
     */
    @UsedByReflection
    public void setColumnCount(String columnCount) {
        setColumnCount(Integer.parseInt(columnCount));
    }

    /**
     * The layout manager is rebuilt at once for the new column count.
     */
    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
        applyOrientation();
    }

    @UsedByReflection
    public void setSpacing(String spacing) {
        setSpacing(Integer.parseInt(spacing));
    }

    /**
     * Spacing changes take effect at the next initSpacing, which runs on each render.
     */
    public void setSpacing(int spacing) {
        mSpacing = Utils.dpToPx(spacing);
    }

    @UsedByReflection
    public void setHorizontalSpacing(String horizontalSpacing) {
        setHorizontalSpacing(Integer.parseInt(horizontalSpacing));
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = Utils.dpToPx(horizontalSpacing);
    }

    @UsedByReflection
    public void setVerticalSpacing(String verticalSpacing) {
        setVerticalSpacing(Integer.parseInt(verticalSpacing));
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = Utils.dpToPx(verticalSpacing);
    }

    @UsedByReflection
    public void setSkipSpacingStart(String skipSpacing) {
        setSkipSpacingStart(Integer.parseInt(skipSpacing));
    }

    /**
     * Stored as given, without dp conversion.
     */
    public void setSkipSpacingStart(int mSkipSpacingStart) {
        this.mSkipSpacingStart = mSkipSpacingStart;
    }

    @UsedByReflection
    public void setIncludeEdge(String includeEdge) {
        setIncludeEdge(Utils.getBooleanValue(includeEdge, mIncludeEdge));
    }

    public void setIncludeEdge(boolean mIncludeEdge) {
        this.mIncludeEdge = mIncludeEdge;
    }

    @UsedByReflection
    public void setImageFileFormat(String imageFileFormat) {
        this.imageFileFormat = imageFileFormat;
    }

    @UsedByReflection
    public void setTabletSpanCount(String tabletSpanCount) {
        setTabletSpanCount(Integer.parseInt(tabletSpanCount));
    }

    /**
     * Rebuilds the layout manager, so the tablet count applies to the grid and to page sizes.
     */
    public void setTabletSpanCount(int mTabletSpanCount) {
        this.mTabletSpanCount = mTabletSpanCount;
        applyOrientation();
    }

    @UsedByReflection
    public void setOrientation(String mOrientation) {
        // Any value, including an unknown one, triggers a rebuild; unknown values give a vertical
        // list.
        this.mOrientation = mOrientation;
        applyOrientation();
    }

    @UsedByReflection
    public void setSkipSpacingEnd(String skipSpacing) {
        // Non-integer input is logged and ignored. The value is stored without dp conversion.
        if (Utils.isInteger(skipSpacing)) {
            this.mSkipSpacingEnd = Integer.parseInt(skipSpacing);
        } else {
            LoggerManager.error("setSkipSpacingEnd(...) is called with invalid value: %s", skipSpacing);
        }
    }

    @UsedByReflection
    public void setShouldConvertRawResponseOfPages(String shouldConvertRawResponseOfPages) {

        // An unreadable value defaults to true here.
        setShouldConvertRawResponseOfPages(Utils.getBooleanValue(shouldConvertRawResponseOfPages, true));
    }

    @UsedByReflection
    public void setShouldRenderDefaultCellItemsIfEmptySubstructures(String shouldRenderDefaultCellItemsIfEmptySubstructures) {

        // An unreadable value defaults to false here, while the field itself starts as true.
        setShouldRenderDefaultCellItemsIfEmptySubstructures(Utils.getBooleanValue(shouldRenderDefaultCellItemsIfEmptySubstructures, false));
    }

    @UsedByReflection
    public void setShowPaginationIndicator(String showPaginationIndicator) {

        setShowPaginationIndicator(Utils.getBooleanValue(showPaginationIndicator, true));
    }

    @UsedByReflection
    public void setNestedScrollingEnabled(String isScrollingEnabled) {
        mRecyclerView.setNestedScrollingEnabled(Utils.getBooleanValue(isScrollingEnabled, mRecyclerView.isNestedScrollingEnabled()));
    }

    @UsedByReflection
    public void setRunPaginationAfterValuesSet(String runPaginationAfterValuesSet) {
        setRunPaginationAfterValuesSet(Utils.getBooleanValue(runPaginationAfterValuesSet, false));
    }

    /**
     * The layout manager is rebuilt only when the value actually changes.
     */
    @UsedByReflection
    public void setUseLegacyHorizontalLayoutManager(String useLegacyHorizontalLayoutManager) {
        boolean useLegacyHLM = Utils.getBooleanValue(useLegacyHorizontalLayoutManager, true);
        if (this.useLegacyHorizontalLayoutManager != useLegacyHLM) {
            this.useLegacyHorizontalLayoutManager = useLegacyHLM;
            applyOrientation();
        }
    }

    @UsedByReflection
    public void setPaginationEnabled(String isEnabled) {
        // Boolean.parseBoolean enables pagination only for "true" in any case; anything else
        // disables it.
        setPaginationEnabled(Boolean.parseBoolean(isEnabled));
    }

    public void setPaginationEnabled(boolean mPaginationEnabled) {
        this.mPaginationEnabled = mPaginationEnabled;
    }

    @UsedByReflection
    public void setDisableScrollingOnPagination(String isDisabled) {
        setDisableScrollingOnPagination(Utils.getBooleanValue(isDisabled, true));
    }

    /**
     * Adds at most one last-item decoration until it is removed; the margin passed on later calls
     * is ignored.
     */
    public void addLastItemDecoration(int bottomMargin) {
        if (!decorationIsAdded) {
            lastItemDecoration = new LastItemDecoration(bottomMargin);
            mRecyclerView.addItemDecoration(lastItemDecoration);
            decorationIsAdded = true;
        }

    }

    /**
     * Changes the margin of the existing decoration in place; nothing happens when none was ever
     * created.
     */
    public void changeLastItemDecorationHeight(int bottomMargin) {
        if (lastItemDecoration != null) {
            lastItemDecoration.setMarginVertical(bottomMargin);
        }

    }

    public void removeLastItemDecoration() {
        if (decorationIsAdded) {
            if (lastItemDecoration != null) {
                mRecyclerView.removeItemDecoration(lastItemDecoration);
                decorationIsAdded = false;
            }
        }
    }

    @UsedByReflection
    public void setPreFilteringCriteria(String preFilteringCriteria) {
        // Criteria arrive as JSON text with keys such as pathToArray, attrKeyPath, attrValue and
        // predicate.
        setPreFilteringCriteria(Utils.toMap(preFilteringCriteria));
    }

    public void setPreFilteringCriteria(HashMap preFilteringCriteria) {
        // Null or empty criteria leave the previous settings as they were.
        if (Utils.isNullOrEmpty(preFilteringCriteria)) {
            return;
        }
        if (preFilteringCriteria.containsKey(PRE_FILTERING_PATH_TO_ARRAY)) {
            preFilteringPathToArray = String.valueOf(preFilteringCriteria.get(PRE_FILTERING_PATH_TO_ARRAY));
        }
        if (preFilteringCriteria.containsKey(PRE_FILTERING_ATTR_KEY_PATH)) {
            preFilteringAttrKeyPath = String.valueOf(preFilteringCriteria.get(PRE_FILTERING_ATTR_KEY_PATH));
        }
        if (preFilteringCriteria.containsKey(PRE_FILTERING_ATTR_VALUE_KEY)) {
            // attrValueKey is a key path into the hosting RenderableActivity's data and is
            // resolved only when the context is such an activity.
            Context context = getContext();
            if (context instanceof RenderableActivity) {
                preFilteringAttrExpectedValue = Utils.getObjectForKeyPath(((RenderableActivity) context).mData, String.valueOf(preFilteringCriteria.get(PRE_FILTERING_ATTR_VALUE_KEY)));
            }
        }
        if (preFilteringCriteria.containsKey(PRE_FILTERING_ATTR_VALUE)) {
            preFilteringAttrExpectedValue = preFilteringCriteria.get(PRE_FILTERING_ATTR_VALUE);
        }
        if (preFilteringCriteria.containsKey(PRE_FILTERING_PREDICATE)) {
            String stringPredicate = String.valueOf(preFilteringCriteria.get(PRE_FILTERING_PREDICATE));
            // An unrecognized predicate string leaves the current predicate unchanged.
            switch (stringPredicate) {
                case "==":
                    preFilteringPredicate = this::matchesExpectedValue;
                    break;
                case ">":
                    preFilteringPredicate = this::isGreaterThanExpected;
                    break;
                case "<":
                    preFilteringPredicate = this::isLessThanExpected;
                    break;
                case "!=":
                    preFilteringPredicate = this::notMatchesExpectedValue;
                    break;
                case ">=":
                    preFilteringPredicate = this::isGreaterOrEqualExpected;
                    break;
                case "<=":
                    preFilteringPredicate = this::isLessOrEqualExpected;
                    break;
            }
        }
    }

    public void setRunPaginationAfterValuesSet(boolean runPaginationAfterValuesSet) {
        this.runPaginationAfterValuesSet = runPaginationAfterValuesSet;
    }

    public void setShouldRenderDefaultCellItemsIfEmptySubstructures(boolean shouldRenderDefaultCellItemsIfEmptySubstructures) {
        this.shouldRenderDefaultCellItemsIfEmptySubstructures = shouldRenderDefaultCellItemsIfEmptySubstructures;
    }

    public void setShouldConvertRawResponseOfPages(boolean shouldConvertRawResponseOfPages) {
        this.shouldConvertRawResponseOfPages = shouldConvertRawResponseOfPages;
    }

    public void setShowPaginationIndicator(boolean showPaginationIndicator) {
        this.showPaginationIndicator = showPaginationIndicator;
    }

    public void setDisableScrollingOnPagination(boolean disableScrollingOnPagination) {
        this.disableScrollingOnPagination = disableScrollingOnPagination;
    }

    @UsedByReflection
    public void setPathToEntries(String path) {
        mPathToEntries = path;
    }

    @UsedByReflection
    public void setUseNumberOfAllItems(String useFlag) {
        mUseNumberOfAllItems = Utils.getBooleanValue(useFlag, mUseNumberOfAllItems);
    }

    @UsedByReflection
    public void setCardPerPage(String value) {
        // Double.valueOf accepts fractions. The value is stored for placeholders and passed to the
        // adapter.
        cardsPerPage = Double.valueOf(value);
        ((RenderableRecyclerViewAdapter) mRecyclerView.getAdapter()).setCardsPerPage(cardsPerPage);
    }

    @UsedByReflection
    public void setPlaceholderLayoutName(String placeholderLayoutName) {
        this.placeholderLayoutName = placeholderLayoutName;
    }

    @Override
    public void setPadding(String padding) {
        // General padding in dp, converted to pixels, used for each side left at zero.
        mPadding = Utils.dpToPx(Integer.parseInt(padding));
    }

    @Override
    @UsedByReflection
    public void setPaddingBottom(String paddingBottom) {
        mPaddingBottom = Utils.dpToPx(Integer.parseInt(paddingBottom));
    }

    @Override
    @UsedByReflection
    public void setPaddingLeft(String paddingLeft) {
        mPaddingLeft = Utils.dpToPx(Integer.parseInt(paddingLeft));
    }

    @Override
    @UsedByReflection
    public void setPaddingRight(String paddingRight) {
        mPaddingRight = Utils.dpToPx(Integer.parseInt(paddingRight));
    }

    @Override
    @UsedByReflection
    public void setPaddingTop(String paddingTop) {
        mPaddingTop = Utils.dpToPx(Integer.parseInt(paddingTop));
    }

    public void setSyncWithLocalData(String localProvider) {
        mSyncWithLocalData = localProvider;
    }

    public void setCardUseCompatPadding(String isUseCompatPadding) {
        // A null value leaves compat padding unconfigured, so no key is added to items.
        if (null != isUseCompatPadding) {
            boolean isCompatPadding = Utils.getBooleanValue(isUseCompatPadding, false);
            mCardUseCompatPadding = isCompatPadding;
        }
    }

    public void setClipToPadding(String isEnabled) {
        // An unreadable value keeps the current setting.
        mClipToPadding = Utils.getBooleanValue(isEnabled, mClipToPadding);
    }

    @UsedByReflection
    public void setSeparatorEnabled(String isEnabled) {
        setSeparatorEnabled(Boolean.parseBoolean(isEnabled));
    }

    public void setSeparatorEnabled(boolean separatorEnabled) {
        // Each true call adds another divider decoration oriented like the current linear manager.
        if (separatorEnabled) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation()));
        }
    }

    public void setSupportDifferentSpanSize(String isEnabled) {
        // The lookup is installed at once when the current manager is a grid with more than one
        // column.
        mSupportDifferentSpanSize = Utils.isTrue(isEnabled);
        setupSpanSizeLookup();
    }

    @UsedByReflection
    public void setHasHighlightedItem(String hasHighlightedItem) {
        setHasHighlightedItem(Utils.getBooleanValue(hasHighlightedItem, false));
    }

    @UsedByReflection
    public void setInitialPrefetchItemCount(String count) {
        // Non-integer input is ignored without a log.
        if (Utils.isInteger(count)) {
            initialPrefetchItemCount = Integer.parseInt(count);
            setupInitialPrefetchItemCount();
        }
    }

    @UsedByReflection
    public void setExtraLayoutSpace(String space) {
        if (Utils.isInteger(space)) {
            // Converted from dp and applied at once when the current manager supports extra space.
            extraLayoutSpace = Utils.dpToPx(Integer.parseInt(space));
            setupExtraLayoutSpace();
        } else {
            LoggerManager.error("setExtraLayoutSpace is called with invalid value: %s", space);
        }
    }

    @UsedByReflection
    public void setNextPageInsertionOffset(String offset) {
        if (Utils.isInteger(offset)) {
            nextPageInsertionOffset = Integer.parseInt(offset);
        } else {
            LoggerManager.error("setNextPageInsertionOffset is called with invalid value: %s", offset);
        }
    }

    /**
     * An unreadable value keeps the current setting.
     */
    @UsedByReflection
    public void setUseDefaultImageSize(String isEnabled) {
        mUseDefaultImageSize = Utils.getBooleanValue(isEnabled, mUseDefaultImageSize);
    }

    @UsedByReflection
    public void setResizeItemViewEnabled(String isEnabled) {
        ((RenderableRecyclerViewAdapter) mRecyclerView.getAdapter()).setResizeItemViewEnabled(Boolean.valueOf(isEnabled));
    }

    @UsedByReflection
    public void setHasStableIds(String isEnabled) {
        mAdapter.setHasStableIds(Utils.getBooleanValue(isEnabled, false));
    }

    @UsedByReflection
    public void setContainsLazyItems(String value) {
        ((RenderableRecyclerViewAdapter) mRecyclerView.getAdapter()).setContainsLazyItems(Boolean.valueOf(value));
    }

    @UsedByReflection
    public void setFirstItemBackgroundResource(String resourceName) {
        mFirstItemBackground = Utils.getDrawableByName(resourceName);
    }

    @UsedByReflection
    public void setLastItemBackgroundResource(String resourceName) {
        mLastItemBackground = Utils.getDrawableByName(resourceName);
    }

    @UsedByReflection
    public void setFirstItemPaddingTop(String firstItemTopPadding) {
        mFirstItemPaddingTop = Utils.dpToPx(Integer.parseInt(firstItemTopPadding));
    }

    @UsedByReflection
    public void setLastItemPaddingBottom(String lastItemBottomPadding) {
        mLastItemPaddingBottom = Utils.dpToPx(Integer.parseInt(lastItemBottomPadding));
    }

    @UsedByReflection
    public void setItemViewCacheSize(String cacheSize) {
        if (Utils.isInteger(cacheSize)) {
            mRecyclerView.setItemViewCacheSize(Integer.parseInt(cacheSize));
        }
    }

    /**
     * For example, "hero, banner" is split into "hero" and "banner". Each name is resolved to a
     * layout id, and that id is given a pool size of zero, so the id is used as the view type.
     */
    @UsedByReflection
    public void setDisableRecyclingOfTemplates(String templatesToDisableRecycling) {
        if (TextUtils.isEmpty(templatesToDisableRecycling)) {
            return;
        }
        String[] templatesArray = templatesToDisableRecycling.replaceAll(" ", "").split(",");
        for (String template : templatesArray) {
            String internalName = getRenderDelegate().getInternalTemplateName(template);
            if (TextUtils.isEmpty(internalName)) {
                LoggerManager.warn("Internal template name is not found for template: %s", template);
                continue;
            }
            int layoutId = Utils.getLayoutIdByName(internalName);
            if (layoutId == 0) {
                LoggerManager.warn("Layout ID is not found for template: %s", internalName);
                continue;
            }
            mRecyclerView.getRecycledViewPool().setMaxRecycledViews(layoutId, 0);
        }
    }

    /**
     * Replaces the listener both here and in the adapter, so cells stop calling this view's
     * onClick.
     */
    public void setOnClickListener(OnCellClickListener listener) {
        mListener = listener;
        ((RenderableRecyclerViewAdapter) mRecyclerView.getAdapter()).setOnClickListener(listener);
    }

    public void setOnScrolledListener(OnScrolledListener onScrolledListener) {
        this.onScrolledListener = onScrolledListener;
    }

    @Override
    public void setAnimateLayoutChanges(String isAnimateEnabled) {
        // Only disabling is handled: false removes the item animator, and true does not restore
        // one.
        boolean isEnabled = Utils.getBooleanValue(isAnimateEnabled, true);
        if (!isEnabled) {
            mRecyclerView.setItemAnimator(null);
        }
    }

    public void setRecyclingEnabled(String disableReset) {
        ((RenderableRecyclerViewAdapter) mRecyclerView.getAdapter()).setRecyclingEnabled(Utils.isTrue(disableReset));
    }

    @UsedByReflection
    public void setSections(String sectionsList) {
        sections = sectionsList;
    }


    @UsedByReflection
    public void setLayoutParams(String params) {
        // Expects JSON with both "width" and "height"; if either is missing or unreadable, the
        // current size is kept.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        HashMap paramsMap = Utils.toMap(params);
        Integer width = Utils.getLayoutParamValue((String) paramsMap.get("width"));
        Integer height = Utils.getLayoutParamValue((String) paramsMap.get("height"));
        if ((width == null) || (height == null)) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mRecyclerView.setLayoutParams(layoutParams);
    }

    /**
     * The string is a Gravity field name. For example, "CENTER" resolves to Gravity.CENTER by
     * reflection, and an unknown name prints a stack trace and keeps the current gravity.
     */
    public void setGravity(String gravity) {
        if (TextUtils.isEmpty(gravity)) {
            return;
        }
        try {
            setGravity(Gravity.class.getDeclaredField(gravity).getInt(Gravity.class));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setHideKeyboardOnTouch(String isEnabled) {
        if (Utils.getBooleanValue(isEnabled, false)) {
            // Each touch posts a keyboard dismiss event. Returning false lets the list keep
            // handling the touch.
            mRecyclerView.setOnTouchListener((view, event) -> {
                EventBus.getDefault().post(new NitroEvent("keyboard_dismiss"));
                return false;
            });
        }
    }

    public void setRefreshEmptyFromParent(String shouldRefreshFromParent) {
        this.mRefreshFromParent = Utils.getBooleanValue(shouldRefreshFromParent, mRefreshFromParent);
    }

    public void setStartSnapEnabled(String isEnabled) {
        if (Utils.isTrue(isEnabled)) {
            StartSnapHelper startSnapHelper = new StartSnapHelper();
            startSnapHelper.attachToRecyclerView(mRecyclerView);
        }
    }

    @Override
    public void setFocusHandlingEnabled(String isEnabled) {
        // The interface's flag is set first, then the same value is passed down to the
        // RecyclerView.
        Renderable.super.setFocusHandlingEnabled(isEnabled);
        mRecyclerView.setFocusHandlingEnabled(isFocusHandlingEnabled());
    }

    @Override
    public void setVisibilityPercentageThreshold(String val) {
        Renderable.super.setVisibilityPercentageThreshold(val);
        mRecyclerView.setVisibilityPercentageThreshold(getVisibilityPercentageThreshold());
    }

    @UsedByReflection
    public void setIgnoredByPagingItemsCount(String ignoredByPagingItemsCount) {
        if (Utils.isInteger(ignoredByPagingItemsCount)) {
            this.ignoredByPagingItemsCount = Integer.parseInt(ignoredByPagingItemsCount);
        } else {
            LoggerManager.error("setIgnoredByPagingItemsCount is called with invalid value: %s", ignoredByPagingItemsCount);
        }
    }

    public void setHasHighlightedItem(boolean hasHighlightedItem) {
        this.hasHighlightedItem = hasHighlightedItem;
    }

    @Override
    public void onCapturedFocus() {
        // The view is marked in focus even when the RecyclerView's own focus handling is off.
        setInFocus(true);
        if (!mRecyclerView.isFocusHandlingEnabled()) {
            return;
        }
        onNewFocusCaptured(mRecyclerView);
    }

    /**
     * The orientation is converted from camel case to snake case before matching, and an empty or
     * unknown value gives a vertical list.
     */
    private void applyOrientation() {
        if (TextUtils.isEmpty(mOrientation)) {
            initVerticalLayoutManager();
            return;
        }
        switch (Utils.camelCaseToSnakeCase(mOrientation)) {
            case ORIENTATION_HORIZONTAL: {
                initHorizontalLayoutManager();
                break;
            }
            case ORIENTATION_VERTICAL: {
                initVerticalLayoutManager();
                break;
            }
            case ORIENTATION_SENSOR: {
                initSensorOrientation();
                break;
            }
            default: {
                initVerticalLayoutManager();
                break;
            }
        }
    }

    @UsedByReflection
    public void setHorizontalSnapDistanceOffset(String horizontalSnapDistanceOffset) {
        // Both snap offsets are given in dp and stored in pixels, for use by setSnapBehavior's
        // helpers.
        this.horizontalSnapDistanceOffset = Utils.dpToPx(Integer.parseInt(horizontalSnapDistanceOffset));
    }

    @UsedByReflection
    public void setVerticalSnapDistanceOffset(String verticalSnapDistanceOffset) {
        this.verticalSnapDistanceOffset = Utils.dpToPx(Integer.parseInt(verticalSnapDistanceOffset));
    }

    /**
     * "linear" and "pager" attach a helper that remembers its last target position and adds the
     * configured offsets unless the target is the first or last item. For example, a 16 px offset
     * on target 3 of 10 adds 16 px.
     */
    public void setSnapBehavior(String behavior) {
        if (TextUtils.isEmpty(behavior)) {
            return;
        }
        SnapHelper snapHelper = null;
        switch (behavior) {
            case "linear":
                snapHelper = new LinearSnapHelper() {
                    public int targetSnapPosition;

                    @Override
                    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
                        int[] out = super.calculateDistanceToFinalSnap(layoutManager, targetView);
                        if (targetSnapPosition != 0 && targetSnapPosition != (mAdapter.getItemCount() - 1)) {
                            out[0] += horizontalSnapDistanceOffset;
                            out[1] += verticalSnapDistanceOffset;
                        }
                        return out;
                    }

                    @Override
                    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                        targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                        return targetSnapPosition;
                    }
                };
                break;
            case "pager":
                snapHelper = new PagerSnapHelper() {
                    public int targetSnapPosition;

                    @Override
                    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
                        int[] out = super.calculateDistanceToFinalSnap(layoutManager, targetView);
                        if (targetSnapPosition != 0 && targetSnapPosition != (mAdapter.getItemCount() - 1)) {
                            out[0] += horizontalSnapDistanceOffset;
                            out[1] += verticalSnapDistanceOffset;
                        }
                        return out;
                    }

                    @Override
                    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                        targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                        return targetSnapPosition;
                    }
                };
                break;
            default:
                // An unknown behavior is logged and no helper is attached.
                LoggerManager.warn("SnapHelper for specified '%s' snap behavior not found", behavior);
        }
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(mRecyclerView);
        }
    }

    public interface OnScrolledListener {
        /**
         * Receives only the horizontal delta from the scroll listener.
         */
        void onScrolled(RecyclerView recyclerView, int dx);
    }

    /**
     * Installed while placeholders or a pagination fetch are shown. Intercepting every touch keeps
     * the touches away from the cells, and onTouchEvent ignores them.
     */
    public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    @Override
    public void render(String structureURL, RenderCallback callback) {
        // Rendering here only rebuilds spacing, padding and background decorations; the URL and
        // callback are not used.
        onFinishRender();
    }

    public void initListMargins(int Normal) {
        // Adds an edge decoration with the given first value and 0 as the second.
        mRecyclerView.addItemDecoration(new EdgeItemsDecoration(Normal, 0));
    }

    @UsedByReflection
    public void setListMargin(String sizes) {
        // For example, "16,8" gives EdgeItemsDecoration(16, 8). A missing second value stays 0,
        // and an unparsable part is logged and left at 0.
        String[] parsedSizes = sizes.split(",");
        int[] convertedSizes = new int[2];
        for (int i = 0; i < parsedSizes.length; i++) {
            try {
                convertedSizes[i] = Integer.parseInt(parsedSizes[i]);
            } catch (NumberFormatException e) {
                LoggerManager.warn(e.getMessage());
            }
        }
        mRecyclerView.addItemDecoration(new EdgeItemsDecoration(convertedSizes[0], convertedSizes[1]));
    }
}
