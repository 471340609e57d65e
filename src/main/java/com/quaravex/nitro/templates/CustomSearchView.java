/*
 * Configures an appcompat SearchView once it is inflated: always expanded, with a localized hint,
 * bound to the hosting activity's searchable configuration, and with a restyled underline, text,
 * hint, close icon and suggestion drop-down. Focus changes on the query field are posted on the
 * default EventBus as a keyboard_dismiss NitroEvent. The view unregisters from the bus when it is
 * detached from its window.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import androidx.core.content.ContextCompat;

import com.quaravex.nitro.R;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;

public class CustomSearchView extends SearchView {

    public CustomSearchView(Context context) {
        super(context);
        // Only this constructor registers for the event bus; the attribute-set constructors, which
        // layout inflation uses, do not, though detaching always unregisters.
        Utils.registerForEventBus(this);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unRegisterForEventBus(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.setIconifiedByDefault(false);
        this.setQueryHint(LocalizationManager.getInstance().getTranslatedStringById(R.string.search_hint));

        // Hook up the searchable activity
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // The context must be an Activity, or this cast throws ClassCastException; a null
            // SearchableInfo is passed on as it is.
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(((Activity) getContext()).getComponentName());
            this.setSearchableInfo(searchableInfo);
        }

        // These ids name child views inside the SearchView's own layout, and each lookup assumes
        // the view exists.
        View searchPlate = findViewById(R.id.search_plate);
        searchPlate.setBackground(getContext().getDrawable(R.drawable.search_view_underline));

        SearchView.SearchAutoComplete searchAutoComplete = findViewById(R.id.search_src_text);
        searchAutoComplete.setFocusable(true);
        searchAutoComplete.requestFocus();
        searchAutoComplete.setHintTextColor(ContextCompat.getColor(getContext(), com.quaravex.nitro.R.color.search_hint_color));
        searchAutoComplete.setTextColor(ContextCompat.getColor(getContext(), R.color.search_text_color));

        ImageView searchCloseBtn = findViewById(R.id.search_close_btn);
        searchCloseBtn.setColorFilter(ContextCompat.getColor(getContext(), com.quaravex.nitro.R.color.search_hint_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

        searchAutoComplete.setDropDownBackgroundResource(R.color.search_suggestions_item_background);

        // Posts when focus is gained and when it is lost, carrying hasFocus so receivers can tell
        // which.
        searchAutoComplete.setOnFocusChangeListener((v, hasFocus) -> EventBus.getDefault().post(new NitroEvent("keyboard_dismiss", hasFocus)));
    }
}
