/*
 * Feeds a RecyclerView with cells built from CellItem records, each holding a layout resource that
 * doubles as the view type and a data map. onCreateViewHolder inflates the layout, records the
 * parent and can add a hidden highlight border. onBindViewHolder then renders JSON-driven or
 * map-driven content, runs lazy rendering, wires expand and collapse toggling through a
 * ChangeBounds transition, and applies highlighting and a shared nested view pool. addValues
 * either replaces the list or splices items into it, then reports the change through DiffUtil or
 * direct notifications. mParent is set only once a holder has been created, so scrolling,
 * transitions and root-name lookup depend on that having happened.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class RenderableRecyclerViewAdapter extends RecyclerView.Adapter<RenderableRecyclerViewAdapter.CellHolder> {

    /**
     * Tag that links the overlay added in addHighlightedBorder to the lookup in
     * showHighlightedView.
     */
    private static final String HIGHLIGHT_BOARDER_TAG = "boarder";

    @SuppressWarnings("SpellCheckingInspection")
    public ArrayList<CellItem> mValues;
    private OnCellClickListener mListener;
    /**
     * Assigned in onCreateViewHolder to the RecyclerView that asked for a holder, and null before
     * that.
     */
    ViewGroup mParent = null;
    private boolean mResizeItemViewEnabled = false;
    private boolean mHighlightedViewEnabled = false;
    public DataToCellItemsConverter mDataToCellItemsConverter;
    /**
     * When true, each bind walks the item's view tree to push the root structure name and trigger
     * lazy rendering.
     */
    private boolean mContainsLazyItems = false;
    /**
     * When false, onViewRecycled strips every child view from the recycled item view.
     */
    private boolean mRecyclingEnabled = true;
    /**
     * A value of zero or less means onBindViewHolder uses the default width overload of
     * Utils.resizeCardViewWidth.
     */
    private double cardsPerPage = -1;
    /**
     * Applied by reflection to every newly inflated cell, before the item-specific properties
     * applied at bind time.
     */
    private HashMap<String, Object> mCellCustomProperties;
    /**
     * Shared by the nested RecyclerViews of items that request a common pool; created the first
     * time such an item is bound.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Once a non-empty name is found, it is cached and reused for every later bind.
     */
    private String rootStructureName;

    @SuppressWarnings("SameParameterValue")
    public RenderableRecyclerViewAdapter(ArrayList<CellItem> items, OnCellClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    public RenderableRecyclerViewAdapter(ArrayList<CellItem> items, OnCellClickListener listener, DataToCellItemsConverter dataToItemsConverter) {
        this(items, listener);
        mDataToCellItemsConverter = dataToItemsConverter;
    }

    /**
     * The overlay is added as the last child so it draws above the cell's other children, and it
     * starts GONE. The inflated root must be a ViewGroup, or the cast fails. Nothing is added
     * while highlighting is disabled.
     */
    private void addHighlightedBorder(View view, Context context) {
        // add highlightedView if required
        if (mHighlightedViewEnabled) {
            // The order of the views - first added is the bottom
            View boarder = new View(context);
            Drawable shape = context.getResources().getDrawable(R.drawable.article_grid_cell_highlight);
            boarder.setBackground(shape);
            boarder.setVisibility(View.GONE);
            boarder.setTag(HIGHLIGHT_BOARDER_TAG);
            ((ViewGroup) view).addView(boarder, ((ViewGroup) view).getChildCount(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
    }

    /**
     * The parent chain is searched only while the cached name is still empty; the name is then
     * pushed to every Renderable in the cell.
     */
    private void ensureRootStructureNameIsSetForChildren(View view) {
        if (Utils.isEmptyContent(rootStructureName)) {
            extractRootStructureNameFromParent();
        }
        setRootStructureNameForChildren(view);
    }

    /**
     * Checks mParent first, then walks up its ancestors until a Renderable supplies a non-empty
     * name or the top is reached. An ancestor that returns an empty name does not stop the walk,
     * and mParent must already be set.
     */
    private void extractRootStructureNameFromParent() {
        if (mParent instanceof Renderable)
            rootStructureName = ((Renderable) mParent).getRootStructureName();
        ViewParent viewParent = mParent.getParent();
        while (Utils.isEmptyContent(rootStructureName) && viewParent != null) {
            if (viewParent instanceof Renderable)
                rootStructureName = ((Renderable) viewParent).getRootStructureName();
            viewParent = (viewParent).getParent();
        }
    }

    /**
     * Scans linearly and compares articleId with each item's "id" value using equals, so an id
     * stored as a non-String never matches. The first match wins when ids repeat, and the method
     * returns null, not -1, when nothing matches.
     */
    public Integer getArticlePositionById(String articleId) {
        for (int i = 0; i < mValues.size(); i++) {
            final Object itemId = mValues.get(i).getData().get("id");
            if (articleId.equals(itemId)) return i;
        }
        return null;
    }

    public HashMap<String, Object> getCellCustomProperties() {
        return mCellCustomProperties;
    }

    public CellItem getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public int getItemCount() {

        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // CellItem does not override hashCode, so stable ids follow object identity: a replaced
        // item with equal data gets a new id.
        if (hasStableIds()) {
            CellItem cellItem = mValues.get(position);
            return cellItem.hashCode();
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout resource lets onCreateViewHolder inflate viewType directly.
        return mValues.get(position).resourceId;
    }

    /**
     * Toggles mExpanded between 0 and 1 and leaves any other value unchanged. Expanding always
     * shows the item's bottom separator. Collapsing hides it only for the last item or when the
     * next item is collapsed, so with the next row expanded the separator stays as it was. The
     * listener added at the end corrects the row above once the transition finishes.
     */
    private void manageBottomSeparatorVisibility(final CellHolder holder, ChangeBounds changeBounds, final int position) {
        if (holder.getItem().mExpanded == 0) {
            holder.getItem().mExpanded = 1;
            holder.getItem().mBottomSeparatorVisible = true;
        } else if (holder.getItem().mExpanded == 1) {
            holder.getItem().mExpanded = 0;
            if (position == mValues.size() - 1) {
                holder.getItem().mBottomSeparatorVisible = false;
            } else if (mValues.get(position + 1).mExpanded == 0) {
                holder.getItem().mBottomSeparatorVisible = false;
            }
        }
        changeBounds.addListener(new RenderableRecyclerViewAdapter$1(this, position));
    }

    @Override
    public void onBindViewHolder(@NonNull CellHolder holder, int position) {
        // The holder keeps the item so that click handlers read its current state rather than
        // state captured at bind time.
        holder.setItem(mValues.get(position));
        final View itemView = holder.itemView;

        if (mResizeItemViewEnabled) {
            // Resize CardView
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // For example, with cardsPerPage 2.5 the width comes from resizeCardViewWidth(2.5),
            // while -1 or 0 falls back to the default.
            params.width = cardsPerPage > 0 ?
                    Utils.resizeCardViewWidth(cardsPerPage) : Utils.resizeCardViewWidth();
            itemView.setLayoutParams(params);
        }

        // Set data
        if (holder.getItem().mData == null) {
            // Items without data keep only the resize; content, expand wiring, highlighting and
            // pool setup are all skipped.
            return;
        }

        //apply the cell item custom properties before setting the data

        Utils.setPropertiesWithReflection(itemView, holder.getItem().mCustomProperties);
        // A "json" entry marks a Renderable cell, so the item view must implement Renderable or
        // the cast throws. Other cells take the map-driven path below, which alone sets expand
        // icon and content state.
        if (holder.getItem().mData.containsKey("json")) {
            final Renderable renderableView = (Renderable) itemView;
            renderableView.setJson(holder.getItem().mData.get("json"));
            // String.valueOf turns a key that is present with a null value into the text "null"
            // rather than null.
            final String rootStructureName = holder.getItem().mData.containsKey("structureRoot") ? String.valueOf(holder.getItem().mData.get("structureRoot")) : null;
            renderableView.render(rootStructureName, null);
        } else {
            if (itemView instanceof DynamicViewContainer) {
                ((DynamicViewContainer) itemView).setData(holder.getItem().mData);
            }
            // Set Expandable
            if (holder.getExpandIcon() != null) {

                //handle expandIcon
                if (holder.getItem().mExpandIcon != null) {
                    String expandIconName = holder.getItem().mExpandIcon;
                    // The icon name is resolved through Utils.getDrawableResByName before it is
                    // used as an image resource.
                    holder.getExpandIcon().setImageResource(Utils.getDrawableResByName(expandIconName));
                }

                //handle initial state
                if (holder.getContentView() != null) {
                    // Shows the content for expanded items and hides it for collapsed ones, before
                    // any click happens.
                    holder.getContentView().setVisibility(Utils.getVisibilityValue(holder.getItem().mExpanded == 1));
                }

                //handle expandable ability
                holder.getItem().mExpandable = !holder.getItem().mData.containsKey("expandable") || (Utils.isTrue(holder.getItem().mData.get("expandable")));

                //update the visibility and rotation of the expand icon
                if (holder.getItem().mExpandable) {
                    // A missing "expandable" key counts as expandable. The icon is visible only
                    // when the data has a "subTitle".
                    holder.getExpandIcon().setVisibility(holder.getItem().mData.containsKey("subTitle") ? View.VISIBLE : View.GONE);
                    // mExpanded of 0 or 1 gives a rotation of 0 or 180 degrees.
                    holder.getExpandIcon().setRotation(holder.getItem().mExpanded * 180);
                }
            }
        }

        // Runs after the content is set, so lazy children are rendered against the bound data.
        renderLazyChildrenIfNeeded(itemView);


        // One ChangeBounds is created per bind and shared by every click on this bound view; each
        // click on the flagged path adds one more listener to it.
        final ChangeBounds changeBounds = new ChangeBounds();
        // The duration is in milliseconds.
        changeBounds.setDuration(125);

        //expand and collapse functionality
        if (holder.getExpandIcon() != null && holder.getItem().mExpandable) {
            // setExpandableProperties reads the content view, both separators and the title
            // without null checks, so expandable layouts must contain all of them.
            setExpandableProperties(holder, position);
            // Replaces the listener set in the CellHolder constructor. If the item is no longer
            // expandable at click time, the click still goes to mListener.
            itemView.setOnClickListener(view -> {
                if (holder.getItem() == null || !holder.getItem().mExpandable) {
                    holder.onItemClicked(view);
                } else {
                    // With the "showTopSeparatorInExpandedState" flag on, the separator state also
                    // depends on the next row, and the row above is corrected after the animation.
                    // With it off, the separator simply follows the item's own state.
                    boolean expandedEnabled = ClientConfigFlags.isClientConfigEnabled("showTopSeparatorInExpandedState", "false");
                    if (expandedEnabled) {
                        //set proper visibility to the bottom  separator
                        manageBottomSeparatorVisibility(holder, changeBounds, position);
                    } else {
                        // For example, mExpanded 0 becomes 1 with the separator shown, and 1
                        // becomes 0 with it hidden.
                        holder.getItem().mExpanded = holder.getItem().mExpanded == 0 ? 1 : 0;
                        holder.getItem().mBottomSeparatorVisible = holder.getItem().mExpanded == 1;
                    }

                    // This must run before setExpandableProperties changes visibility, so the
                    // transition captures the starting bounds and animates to the new layout.
                    TransitionManager.beginDelayedTransition(mParent, changeBounds);

                    //update activated state
                    itemView.setActivated(holder.getItem().mExpanded == 1);

                    // Reapplies rotation, content visibility, separators and fonts for the new
                    // state.
                    setExpandableProperties(holder, position);
                }
            });
        }

        if (itemView instanceof CardView) {
            // Only Boolean.TRUE enables compat padding; any other non-null value, including the
            // string "true", disables it.
            final Object cUseCompatPadding = holder.getItem().mData.get("cardUseCompatPadding");
            if (cUseCompatPadding != null) {
                ((CardView) itemView).setUseCompatPadding(Boolean.TRUE.equals(cUseCompatPadding));
            }
        }

        // Runs on every bind, so a recycled holder drops a highlight it showed for an earlier
        // item.
        showHighlightedView(holder);

        if (holder.getItem().isCommonRecycledViewPool()) {
            // Lets nested lists in different cells reuse each other's views.
            setupCommonRecyclerPool(holder);
        }
    }

    @NonNull
    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for transitions, scrolling and root-name lookup elsewhere in the adapter.
        mParent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        Utils.setPropertiesWithReflection(view, mCellCustomProperties);
        addHighlightedBorder(view, parent.getContext());
        return new CellHolder(view);
    }

    public void onRvAttachedToWindow(@NonNull RecyclerView recyclerView) {
    }

    /**
     * Callers that use the public converter after a detach must reassign it, because it is null
     * from this point.
     */
    public void onRvDetachedFromWindow(@NonNull RecyclerView recyclerView) {
        // clear the converter reference
        mDataToCellItemsConverter = null;
    }

    @Override
    public void onViewRecycled(@NonNull CellHolder holder) {
        super.onViewRecycled(holder);

        // A later bind of this holder then works on an empty container.
        if (!mRecyclingEnabled) {
            ((ViewGroup) holder.itemView).removeAllViews();
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void addValues(ArrayList<CellItem> items) {
        addValues(items, false, true);
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void addValues(ArrayList<CellItem> items, boolean useDiffUtil) {
        addValues(items, false, useDiffUtil);
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void addValues(ArrayList<CellItem> items, boolean addToExistingNewValue, boolean useDiffUtil) {
        addValues(items, addToExistingNewValue, 0, useDiffUtil);
    }

    /**
     * With append, items are spliced nextQueryItemsLeft places before the end. For example, with
     * 10 items and 2 left, the new items go in at index 8 and the last 2 stay last.
     * nextQueryItemsLeft must lie between 0 and the current size. A null mValues turns an append
     * into a replacement.
     */
    public void addValues(ArrayList<CellItem> items, boolean addToExistingNewValue, int nextQueryItemsLeft, boolean useDiffUtil) {

        // The snapshot is taken first because an append mutates mValues in place, which would
        // otherwise leave nothing to diff against.
        List<CellItem> oldList = mValues != null ? new ArrayList<>(mValues) : Collections.emptyList();

        boolean append = addToExistingNewValue && mValues != null;
        if (append) {
            mValues.addAll(mValues.size() - nextQueryItemsLeft, items);
        } else {
            mValues = items;
        }

        if (useDiffUtil) {
            // calculate the diff between the old and the new list and dispatch it to this adapter
            CellItemDiffUtilCallback diffUtilCallback = new CellItemDiffUtilCallback(oldList, mValues);
            // The diff is computed synchronously on the calling thread, using the identity and
            // content rules of CellItemDiffUtilCallback.
            DiffUtil.calculateDiff(diffUtilCallback).dispatchUpdatesTo(this);
        } else {
            // Without diffing, appended items are reported as inserted where they were added,
            // and a replaced list is reported as a full change.
            if (append) {
                notifyItemRangeInserted(oldList.size() - nextQueryItemsLeft, items.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void setCardsPerPage(double cardsPerPage) {
        this.cardsPerPage = cardsPerPage;
    }

    public void setCellCustomProperties(HashMap<String, Object> itemCustomProperties) {
        this.mCellCustomProperties = itemCustomProperties;
    }

    public void setContainsLazyItems(boolean containsLazyItems) {
        this.mContainsLazyItems = containsLazyItems;
    }

    public void setHighlightedViewEnabled(boolean highlightedViewEnabled) {
        mHighlightedViewEnabled = highlightedViewEnabled;
    }

    public void setOnClickListener(OnCellClickListener listener) {
        mListener = listener;
    }

    public void setRecyclingEnabled(boolean enabled) {
        mRecyclingEnabled = enabled;
    }

    public void setResizeItemViewEnabled(boolean resizeItemViewEnabled) {
        mResizeItemViewEnabled = resizeItemViewEnabled;
    }

    public void setupCommonRecyclerPool(CellHolder holder) {
        // The nested list is found by the recycleView id.
        RecyclerView nestedRecyclerView = holder.getNestedRecyclerView();
        if (nestedRecyclerView != null) {
            if (viewPool == null) viewPool = new RecyclerView.RecycledViewPool();
            // The pool is swapped only when the nested list does not already use this adapter's
            // pool.
            if (!viewPool.equals(nestedRecyclerView.getRecycledViewPool())) {
                nestedRecyclerView.setRecycledViewPool(viewPool);
            }
        }
    }

    /**
     * The tagged border exists only in holders created while highlighting was enabled, so enabling
     * it after holders exist leaves those holders without one.
     */
    public void showHighlightedView(CellHolder holder) {
        if (!mHighlightedViewEnabled) return;
        if (holder.getItem().isHighlighted()) {
            View articleBox = holder.itemView.findViewWithTag(HIGHLIGHT_BOARDER_TAG);
            articleBox.setVisibility(View.VISIBLE);
        } else {
            View articleBox = holder.itemView.findViewWithTag(HIGHLIGHT_BOARDER_TAG);
            articleBox.setVisibility(View.GONE);
        }
    }

    private void renderLazyChildren(View view) {
        // render the lazy views of the whole view tree
        Utils.executeOnViewTree(v -> lazyRenderView(v), view);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static Void lazyRenderView(View v) {
        if (v instanceof Renderable && ((Renderable) v).isLazyRenderingEnabled() && !((Renderable) v).isLazyRenderOnEvent()) {
            ((Renderable) v).lazyRender();
        }
        return null;
    }

    private void setRootStructureNameForChildren(View view) {
        Utils.executeOnViewTree(v -> applyRootStructureName(this, v), view);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static Void applyRootStructureName(RenderableRecyclerViewAdapter viewHolder, View v) {
        if (v instanceof Renderable) {
            ((Renderable) v).setRootStructureName(viewHolder.rootStructureName);
        }
        return null;
    }

    private void renderLazyChildrenIfNeeded(View itemView) {
        // Root names are pushed before lazy rendering, so the views rendered lazily already have
        // them.
        if (mContainsLazyItems) {
            ensureRootStructureNameIsSetForChildren(itemView);
            renderLazyChildren(itemView);
        }
    }

    /**
     * Function handle the state of expandable view attached to rv
     *
     * @param holder   is a rv recycled view
     * @param position is a position of rv recycled view
     */
    private void setExpandableProperties(CellHolder holder, int position) {
        // Aligns icon rotation, content visibility, selection, separators and title font with
        // mExpanded. It is called at bind time and after each toggle.
        holder.getExpandIcon().setRotation(holder.getItem().mExpanded * 180);
        holder.getContentView().setVisibility(holder.getItem().mExpanded == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(holder.getItem().mExpanded == 1);
        //top separator is always hidden
        holder.getTopSeparator().setVisibility(View.GONE);

        // The default font is applied first; the expand-state font below replaces it only when
        // "changeTypefaceOnExpand" is true.
        setDefaultTypeface(holder);

        //change typeface
        if (Utils.getBooleanValue(holder.mItem.mData, "changeTypefaceOnExpand", false)) {
            // Expanded titles use the bold custom font and the expanded line-spacing multiplier,
            // collapsed titles the regular font and the collapsed multiplier. The added spacing is
            // 1dp converted to pixels.
            holder.getTitle().setTypeface(holder.getItem().mExpanded == 1 ? Typeface.createFromAsset(NitroApplication.getInstance().getAssets(), NitroApplication.getInstance().getString(R.string.CUSTOM_FONT_BOLD)) : Typeface.createFromAsset(NitroApplication.getInstance().getAssets(), NitroApplication.getInstance().getString(R.string.CUSTOM_FONT)));
            holder.getTitle().setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, NitroApplication.getInstance().getResources().getDisplayMetrics()), holder.getItem().mExpanded == 1 ? Utils.getFloatResource(NitroApplication.getInstance(), R.dimen.expanded_cell_line_spacing_multiplier) : Utils.getFloatResource(NitroApplication.getInstance(), R.dimen.collapsed_cell_line_spacing_multiplier));
        }

        //bottom separator
        if (position != getItemCount() - 1) {
            // Rows other than the last follow mBottomSeparatorVisible, with "last" judged by the
            // item count at this moment.
            holder.getBottomSeparator().setVisibility(
                    (holder.getItem().mBottomSeparatorVisible) ? View.VISIBLE : View.GONE
            );
        } else {
            // the last item bottom separator should never be shown ever
            holder.getBottomSeparator().setVisibility(View.GONE);
        }
    }

    /**
     * Uses "defaultTypeface" from the data, which must be a String, or else the bold custom font.
     * If loading the asset throws, the name is treated as a string resource name and loaded once
     * more; a second failure propagates to the caller.
     */
    private void setDefaultTypeface(CellHolder holder) {
        String fontName;
        if (holder.mItem.mData.containsKey("defaultTypeface")) {
            fontName = (String) holder.mItem.mData.get("defaultTypeface");
        } else {
            fontName = NitroApplication.getInstance().getString(R.string.CUSTOM_FONT_BOLD);
        }
        try {
            holder.getTitle().setTypeface(Typeface.createFromAsset(NitroApplication.getInstance().getAssets(), fontName));
        } catch (Exception e) {
            fontName = Utils.getStringResourceByName(fontName);
            holder.getTitle().setTypeface(Typeface.createFromAsset(NitroApplication.getInstance().getAssets(), fontName));
        }
    }

    public void startCenterSmoothScroll(int position) {
        // Requires mParent to be set and a layout manager attached to it.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mParent.getContext());
        smoothScroller.setTargetPosition(position);
        ((RecyclerView) mParent).getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * Marks the item at the given position as highlighted, all other items as not highlighted,
     * and refreshes the list.
     *
     * @param pps Position of rv item
     */
    public void updateArticlesHighlightedState(int pps) {
        // A pps outside 0 to size-1 clears every highlight. notifyDataSetChanged then rebinds all
        // rows, so showHighlightedView reapplies the state.
        for (int i = 0; i < mValues.size(); i++) {
            if (i == pps) {
                mValues.get(i).setHighlighted(true);
            } else {
                mValues.get(i).setHighlighted(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * In the shown code the adapter only stores this converter and clears it on detach; it never
     * calls it.
     */
    public interface DataToCellItemsConverter {
        ArrayList<CellItem> convert(ArrayList<HashMap<String, Object>> data);
    }

    /**
     * One list row: a layout resource, a data map, optional custom properties, and UI state that
     * the adapter mutates during binds and clicks.
     */
    public static class CellItem {
        private String mExpandIcon;
        /**
         * 0 means collapsed and 1 means expanded; the value is multiplied by 180 for the icon
         * rotation.
         */
        int mExpanded = 0;
        private boolean mExpandable = true;
        private boolean checkForExistenceOfData;
        /**
         * Only setData() can set this to false.
         */
        private boolean mHasData = true;
        private boolean mIsHighlighted = false;
        boolean mBottomSeparatorVisible = false;

        private int resourceId;
        private HashMap<String, Object> mData;
        private HashMap<String, Object> mCustomProperties;

        private boolean skipSpacing = false;
        private boolean commonRecycledViewPool = false;

        public CellItem(HashMap<String, Object> data, DynamicViewContainer view) {
            this.mData = data;
            // The view supplies only its template name, which becomes the layout resource id.
            this.resourceId = Utils.getLayoutIdByName(view.getTemplateName());
            // At construction checkForExistenceOfData is still false, so this call leaves mHasData
            // true. It can become false only if setData() is called again after
            // setCheckForExistenceOfData(true).
            setData();
        }

        public CellItem(HashMap<String, Object> data, String templateName) {
            this.mData = data;
            this.resourceId = Utils.getLayoutIdByName(templateName);
            setData();
        }

        private boolean isSeparatorCell(JsonObject json) {
            // Reads the "template" of the first substructure entry; getAsString expects a
            // primitive there.
            JsonElement template = Utils.getObjectForKeyPath(json, String.format("%s.0.%s", "substructure", "template"));
            return template != null && template.getAsString().equals("android.separator");
        }

        public HashMap<String, Object> getCustomProperties() {
            return mCustomProperties;
        }

        public HashMap<String, Object> getData() {
            return mData;
        }

        public String getExpandIcon() {
            return mExpandIcon;
        }

        public boolean isExpandable() {
            return mExpandable;
        }

        public void setExpandable(boolean expandable) {
            mExpandable = expandable;
        }

        public int getExpanded() {
            return mExpanded;
        }

        public void setExpanded(int expanded) {
            mExpanded = expanded;
        }

        @SuppressWarnings("SameReturnValue")
        public boolean hasData() {
            return mHasData;
        }

        public boolean isHighlighted() {
            return mIsHighlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.mIsHighlighted = highlighted;
        }

        public void setBottomSeparatorVisible(boolean mBottomSeparatorVisible) {
            this.mBottomSeparatorVisible = mBottomSeparatorVisible;
        }

        @UsedByReflection
        public void setCheckForExistenceOfData(String checkForExistenceOfData) {
            // The text goes through Utils.getBooleanValue with false as the fallback.
            setCheckForExistenceOfData(Utils.getBooleanValue(checkForExistenceOfData, false));
        }

        @UsedByReflection
        public void setCommonRecycledViewPool(String commonRecycledViewPool) {
            // The text goes through Utils.getBooleanValue with false as the fallback.
            setCommonRecycledViewPool(Utils.getBooleanValue(commonRecycledViewPool, false));
        }

        public void setCustomProperties(HashMap<String, Object> customProperties) {
            mCustomProperties = customProperties;
            // A null map clears mCustomProperties but leaves skipSpacing and the pool flag
            // unchanged.
            if (null != customProperties) {
                if (mData != null) {
                    // Copying the map into the data also makes it part of the data comparison in
                    // CellItemDiffUtilCallback.
                    mData.put("customProperties", customProperties);
                }

                //set the skip spacing for the client use
                this.skipSpacing = Utils.isTrue(customProperties.get("skipSpacing"));
                // Overrides any value set earlier through setCommonRecycledViewPool.
                this.commonRecycledViewPool = Utils.isTrue(customProperties.get("commonRecycledViewPool"));
            }
        }

        /**
         * Sets mHasData to false only when every condition holds: checkForExistenceOfData is on,
         * the json has the "disableRemovingEmptyCells" custom property, its substructure is
         * non-empty, the first entry is not a separator, and that entry's own substructure is
         * empty. It sets mHasData back to true only for separator cells.
         */
        public void setData() {
            if (mData != null && mData.containsKey("json")) {
                // A "json" value that is not a JsonObject makes this cast throw.
                final JsonObject json = (JsonObject) mData.get("json");
                final JsonElement substructure = Utils.getObjectForKeyPath(json, "substructure");
                // check whether the substructure list is empty
                if (substructure != null && substructure.getAsJsonArray().size() > 0) {
                    if (isSeparatorCell(json)) {
                        mHasData = true;
                    } else {
                        JsonElement substructureData = Utils.getObjectForKeyPath(json, String.format("%s.0.%s", "substructure", "substructure"));
                        boolean disableRemovedEmptyCells = Utils.checkObjectForBooleanCustomProperty(json, "disableRemovingEmptyCells");
                        if (checkForExistenceOfData && disableRemovedEmptyCells && Utils.objectIsEmpty(substructureData)) {
                            mHasData = false;
                        }
                    }
                }
            }
        }

        public boolean isSkipSpacing() {
            return skipSpacing;
        }

        public void setCheckForExistenceOfData(boolean checkForExistenceOfData) {
            this.checkForExistenceOfData = checkForExistenceOfData;
        }

        public void setCommonRecycledViewPool(boolean commonRecycledViewPool) {
            this.commonRecycledViewPool = commonRecycledViewPool;
        }

        public void setExpandable(String expandable) {
            // Only "true", in any letter case, gives true; null and any other text give false.
            mExpandable = Boolean.valueOf(expandable);
        }

        public void setExpandIcon(String expandIcon) {
            mExpandIcon = expandIcon;
        }

        @Override
        public String toString() {
            return mData.toString();
        }

        public boolean isCommonRecycledViewPool() {
            return commonRecycledViewPool;
        }

        /**
         * Unlike setData(), this does not re-check the json, so mHasData and resourceId stay as
         * they were.
         */
        public void setData(HashMap<String, Object> mData) {
            this.mData = mData;
        }
    }

    /**
     * An inner class, so clicks can reach the adapter's mListener. Each optional part is looked up
     * by id once and is null when the layout lacks it.
     */
    public class CellHolder extends RecyclerView.ViewHolder {

        private CellItem mItem = null;
        public RenderableCell renderableCell;
        private ImageView mExpandIcon;
        private View mContentView;
        private View mTopSeparator;
        private View mBottomSeparator;
        private DynamicTextView mTitle;
        private RecyclerView nestedRecyclerView;

        public CellHolder(View view) {
            super(view);
            mExpandIcon = view.findViewById(R.id.expand_image);
            renderableCell = view.findViewById(R.id.rootElement);
            mContentView = view.findViewById(R.id.content);
            mTopSeparator = view.findViewById(R.id.top_separator);
            mBottomSeparator = view.findViewById(R.id.bottom_separator);
            mTitle = view.findViewById(R.id.text_view_title);

            // onBindViewHolder replaces this listener for expandable cells.
            itemView.setOnClickListener(this::onItemClicked);
        }

        public static void handleItemClick(CellHolder holder, View view) {
            holder.onItemClicked(view);
        }

        /**
         * Passes the holder's root view and its current item; without a listener the click does
         * nothing.
         */
        private void onItemClicked(View view) {
            if (mListener != null) {
                mListener.onClick(itemView, mItem);
            }
        }

        public View getBottomSeparator() {
            return mBottomSeparator;
        }

        public void setBottomSeparator(View bottomSeparator) {
            this.mBottomSeparator = bottomSeparator;
        }

        public View getContentView() {
            return mContentView;
        }

        public void setContentView(View contentView) {
            this.mContentView = contentView;
        }

        public ImageView getExpandIcon() {
            return mExpandIcon;
        }

        public void setExpandIcon(ImageView expandIcon) {
            mExpandIcon = expandIcon;
        }

        public CellItem getItem() {
            return mItem;
        }

        public void setItem(CellItem item) {
            this.mItem = item;
        }

        public View getTopSeparator() {
            return mTopSeparator;
        }

        public void setTopSeparator(View topSeparator) {
            this.mTopSeparator = topSeparator;
        }

        public RecyclerView getNestedRecyclerView() {
            // A layout without a recycleView id repeats this lookup on every call, because null is
            // not cached.
            if (nestedRecyclerView == null) {
                nestedRecyclerView = itemView.findViewById(R.id.recycleView);
            }
            return nestedRecyclerView;
        }

        public DynamicTextView getTitle() {
            return mTitle;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "'" + mItem.mData.toString() + "'";
        }
    }

    /**
     * Two items are the same row when their "id" and "contentType" values are both equal, so two
     * items lacking both keys also count as the same. Their contents are the same when the data
     * maps and the custom property maps are both equal.
     */
    public class CellItemDiffUtilCallback extends DiffUtil.Callback {
        private final List<CellItem> oldItems;
        private final List<CellItem> newItems;

        public CellItemDiffUtilCallback(List<CellItem> oldItems, List<CellItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            // Both lists are non-null in addValues, which passes either a copy or an empty list
            // together with mValues.
            if (oldItems == null || newItems == null)
                return false;
            HashMap<String, Object> oldItem = oldItems.get(oldPosition).getData();
            HashMap<String, Object> newItem = newItems.get(newPosition).getData();

            return Objects.equals(oldItem.get("id"), newItem.get("id"))
                    && Objects.equals(oldItem.get("contentType"), newItem.get("contentType"));
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            if (oldItems == null || newItems == null)
                return false;
            CellItem oldItem = oldItems.get(oldPosition);
            CellItem newItem = newItems.get(newPosition);
            return Objects.equals(oldItem.getData(), newItem.getData()) &&
                    Objects.equals(oldItem.getCustomProperties(), newItem.getCustomProperties());
        }

        @Override
        public int getOldListSize() {
            return oldItems != null ? oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newItems != null ? newItems.size() : 0;
        }
    }
}
