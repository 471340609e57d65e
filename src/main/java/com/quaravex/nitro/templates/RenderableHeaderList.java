/*
 * Shows a header row with a title and a "more" button above a RenderableRecyclerView list.
 * Setters, many marked for reflection, store text, colours, click targets and flags before
 * rendering. Both render overloads first check whether the nested list data is empty and either
 * delegate to renderAndFinish or collapse the view. onFinishRender then pins the list below the
 * header barrier and applies its margins. A tap on the more button publishes an analytics event
 * and passes a parameter map built from the click fields, the category id and mData to
 * Library.handleClick.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class RenderableHeaderList extends RenderableConstraintLayout {

    /**
     * Map key under which buttonClickNavigation travels in both click payloads built by
     * onMoreButtonClicked.
     */
    public final static String NAVIGATION_KEY = "navigation";

    private boolean automated;
    private RenderableRecyclerView rrcvContent;
    /**
     * Stays null until setData; when set, its entries are merged into click payloads and setTitle
     * writes the translated title into it.
     */
    private HashMap<String, Object> mData = null;
    private int listMargins;
    private String categoryId;
    private boolean shouldHideIfEmpty;
    private String titleArgumentKey;

    private final String CLICK_KEY = "clickKey";
    private String buttonClickUrl;
    private String buttonClickNavigation;
    /**
     * Null means onFinishRender initialises the list margins from the default spacing; otherwise
     * this string is handed to the list as is.
     */
    private String listMargin;

    public RenderableHeaderList(Context context) {
        super(context);
        buttonClickUrl = "";
        buttonClickNavigation = "";
        categoryId = "";
        automated = false;
        // getDimension returns pixels as a float, and the cast truncates them, e.g. 12.75 becomes
        // 12.
        listMargins = (int) getResources().getDimension(R.dimen.header_list_margins);
        listMargin = null;
    }

    public RenderableHeaderList(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonClickUrl = "";
        buttonClickNavigation = "";
        categoryId = "";
        automated = false;
        listMargins = (int) getResources().getDimension(R.dimen.header_list_margins);
        listMargin = null;
    }

    public RenderableHeaderList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonClickUrl = "";
        buttonClickNavigation = "";
        categoryId = "";
        automated = false;
        listMargins = (int) getResources().getDimension(R.dimen.header_list_margins);
        listMargin = null;
    }

    /**
     * Reads the argument from the hosting activity's data map under titleArgumentKey; any other
     * kind of context yields null.
     */
    private Object getTitleArgument() {
        Object titleArgument = null;
        Context context = getContext();
        if (context instanceof RenderableActivity) {
            RenderableActivity renderableActivity = (RenderableActivity) context;
            HashMap<String, Object> data = renderableActivity.mData;
            titleArgument = data.get(titleArgumentKey);
        }
        return titleArgument;
    }

    /**
     * GONE removes the view from layout, and dropping the children means nothing stale shows if it
     * becomes visible again.
     */
    private void hideItself() {
        this.setVisibility(View.GONE);
        this.removeAllViews();
    }

    private void onMoreButtonClicked(final View v) {
        AnalyticsExtensionsKt.publish(NitroApplication.getInstance()
                .getPublicationsProvider()
                .getMoreButtonClickEvent());
        // Payload order decides which values win on a duplicate key. Here mData is added first, so
        // clickKey and navigation override any same-named entries in it, and no view is passed.
        if ("clickNavigation".equals(buttonClickUrl)) {
            Library.handleClick(getContext(), buttonClickUrl, null, new HashMap<String, Object>() {
                {
                    if (mData != null) {
                        putAll(mData);
                    }
                    put(CLICK_KEY, buttonClickUrl);
                    put(NAVIGATION_KEY, buttonClickNavigation);
                }
            });
        } else {
            // Here mData is added last, so an entry such as "navigation" in mData replaces the
            // button's own value.
            Library.handleClick(getContext(), v, CLICK_KEY, new HashMap<String, Object>() {
                {
                    put(CLICK_KEY, buttonClickUrl);
                    put(NAVIGATION_KEY, buttonClickNavigation);
                    // Example: with automated true and categoryId "42", the map gets "query" →
                    // "42"; otherwise it gets "id" → "42".
                    String idOrQuery = (automated) ? "query" : "id";
                    put(idOrQuery, categoryId);
                    if (mData != null) {
                        putAll(mData);
                    }
                }
            });
        }
    }

    /**
     * Only when hide-if-empty is on, reads the object at substructure.0.substructure.0.data.
     * "entries" is checked before "wallet". Only an existing array of size zero hides the view:
     * {"entries":[]} gives false, while {"wallet":[1]} or neither key gives true.
     */
    private boolean shouldRender() {
        boolean shouldRender = true;

        if (shouldHideIfEmpty) {
            JsonObject nestedJson = Utils.getObjectForKeyPath(getRenderDelegate().getJson(),
                    String.format("%s.%s.%s.%s.%s", "substructure", Integer.valueOf(0), "substructure",
                            Integer.valueOf(0), "data")).getAsJsonObject();
            JsonArray o9JsonArray = null;
            if (nestedJson.has("entries")) {
                o9JsonArray = nestedJson.get("entries").getAsJsonArray();
            } else if (nestedJson.has("wallet")) {
                o9JsonArray = nestedJson.get("wallet").getAsJsonArray();
            }

            if (o9JsonArray != null && o9JsonArray.size() == 0) {
                shouldRender = false;
            }
        }

        return shouldRender;
    }

    @Override
    public void onCapturedFocus() {
        setInFocus(true);
        // rrcvContent is null until onFinishRender has run, so focus passes to the list only after
        // rendering and only when the list handles focus.
        if (rrcvContent != null && rrcvContent.isFocusHandlingEnabled()) {
            onNewFocusCaptured(rrcvContent);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        DynamicButton button = findViewById(R.id.tvGroupButtonMore);
        // Visibility is captured before setContent and restored after it, so the button keeps its
        // inflated visibility once the label is set.
        int visibility = button.getVisibility();
        button.setContent(getResources().getString(R.string.moreText));
        button.setVisibility(visibility);

        button.setOnClickListener(this::onMoreButtonClicked);
    }

    @Override
    public void onFinishRender() {
        int defaultSpacing = (int) getResources().getDimension(R.dimen.material_defaultSpacing);
        int marginStart = (int) getResources().getDimension(R.dimen.header_list_margin_start);
        int marginTop = (int) getResources().getDimension(R.dimen.header_list_margin_top);
        int marginRight = (int) getResources().getDimension(R.dimen.header_list_margin_end);
        int marginBottom = (int) getResources().getDimension(R.dimen.header_list_margin_bottom);

        ConstraintSet set = new ConstraintSet();
        // Cloning copies the layout's current constraints, so only the four sides of the list
        // connected below are replaced; its top hangs from the header barrier's bottom.
        set.clone(this);
        set.connect(R.id.rrcvContent, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, marginRight);
        set.connect(R.id.rrcvContent, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, marginStart);
        set.connect(R.id.rrcvContent, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, marginBottom);
        set.connect(R.id.rrcvContent, ConstraintSet.TOP, R.id.headerListBarrier, ConstraintSet.BOTTOM, marginTop);
        set.applyTo(this);

        // The list is looked up only here, after the constraints are applied, which is why earlier
        // callers must handle a null rrcvContent.
        rrcvContent = findViewById(R.id.rrcvContent);
        rrcvContent.setIncludeEdge(false);
        rrcvContent.setPaginationEnabled(false);

        if (listMargin == null) {
            rrcvContent.initListMargins(defaultSpacing);
        } else {
            rrcvContent.setListMargin(listMargin);
        }
    }

    @Override
    public void render(String selectedPath, Renderable.RenderCallback callback) {
        // When the list would be empty the view is hidden, and renderAndFinish is not called with
        // this callback.
        if (shouldRender()) {
            RenderableExtensionsKt.renderAndFinish(this, selectedPath, callback);
        } else {
            hideItself();
        }
    }

    @Override
    public void render(String selectedPath, boolean keepExistingContent, Renderable.RenderCallback callback) {
        if (shouldRender()) {
            RenderableExtensionsKt.renderAndFinish(this, selectedPath, keepExistingContent, callback);
        } else {
            hideItself();
        }
    }

    @UsedByReflection
    public void setAutomated(String automated) {
        // Text that Utils cannot read as a boolean falls back to false.
        this.automated = Utils.getBooleanValue(automated, false);
    }

    @UsedByReflection
    public void setButtonClickNavigation(String buttonClickNavigation) {
        this.buttonClickNavigation = buttonClickNavigation;
    }

    @UsedByReflection
    public void setButtonClickUrl(String buttonClickUrl) {
        this.buttonClickUrl = buttonClickUrl;
    }

    @UsedByReflection
    public void setButtonText(String buttonText) {
        // The text is looked up as a localization key first, and the result is set on the button.
        String newButtonText = Utils.getLocalizedString(buttonText);
        ((Button) findViewById(R.id.tvGroupButtonMore)).setText(newButtonText);
    }

    @UsedByReflection
    public void setButtonTextColor(String headerTextColor) {
        try {
            ((Button) findViewById(R.id.tvGroupButtonMore)).setTextColor(Color.parseColor(headerTextColor));
        } catch (IllegalArgumentException e) {
            LoggerManager.error("Error while setButtonTextColor in the " + getClass().getSimpleName() + ", error: " + e.getMessage());
        }
    }

    public void setButtonVisibility(String buttonVisibility) {
        boolean visibility = Utils.getBooleanValue(buttonVisibility, false);
        findViewById(R.id.tvGroupButtonMore).setVisibility(Utils.getVisibilityValue(visibility));
    }

    @UsedByReflection
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setContentDesc(String text){
        this.setContentDescription(text);
    }

    @Override
    public void setData(HashMap<String, Object> mData) {
        this.mData = mData;
        // Stores the caller's map itself, so the "title" entry later put by setTitle is visible to
        // the caller.
        ViewTagHelper.applySections(this, mData);
    }

    @UsedByReflection
    public void setHeaderTextColor(String headerTextColor) {
        try {
            ((TextView) findViewById(R.id.tvGroupName)).setTextColor(Color.parseColor(headerTextColor));
        } catch (IllegalArgumentException e) {
            LoggerManager.error("Error while setHeaderTextColor in the " + getClass().getSimpleName() + ", error: " + e.getMessage());
        }
    }

    @Override
    public void setJson(Object json) {
        getRenderDelegate().setJson(json);
    }

    public void setListMargin(String listMargin) {
        this.listMargin = listMargin;
    }

    @UsedByReflection
    public void setListMargins(String listMargins) {
        // Non-integer input is only warned about, and the earlier pixel value is kept.
        if (Utils.isInteger(listMargins)) {
            this.listMargins = Integer.parseInt(listMargins);
        } else {
            LoggerManager.warn("Error while setListMargins in the " + getClass().getSimpleName() + ", error: listMargins value must be an integer");
        }
    }

    public void setShouldHideIfEmpty(boolean shouldHideIfEmpty) {
        this.shouldHideIfEmpty = shouldHideIfEmpty;
    }

    /**
     * With a titleArgumentKey set, the incoming text is treated as a string name, translated with
     * the activity's argument, and also written to mData under "title".
     */
    public void setTitle(String titleJson) {
        if (titleArgumentKey != null) {
            titleJson = LocalizationManager.getInstance().getTranslatedStringByName(titleJson, getTitleArgument());
            HashMap<String,Object> mData = this.mData;
            if (mData != null) {
                mData.put("title", titleJson);
            }
        }
        DynamicTextView titleTextView = findViewById(R.id.tvGroupName);
        titleTextView.setContent(titleJson);
    }

    @UsedByReflection
    public void setTitleArgumentKey(String titleArgumentKey) {
        this.titleArgumentKey = titleArgumentKey;
        // Re-applies the text already shown so the new key takes effect at once; that text becomes
        // the string name passed to translation.
        setTitle(String.valueOf(((DynamicTextView) findViewById(R.id.tvGroupName)).getText()));
    }

    @UsedByReflection
    public void setShouldHideIfEmpty(String shouldHideIfEmpty) {
        // Text that Utils cannot read as a boolean counts as false, which leaves hiding off.
        setShouldHideIfEmpty(Utils.getBooleanValue(shouldHideIfEmpty, false));
    }
}
