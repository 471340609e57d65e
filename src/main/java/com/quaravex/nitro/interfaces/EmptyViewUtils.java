package com.quaravex.nitro.interfaces;

import android.view.View;

import com.quaravex.nitro.R;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.tools.Utils;

/**
 * Refreshable helper class
 *
 */
public final class EmptyViewUtils {

    /**
     * Shows or hides the empty view of the given view and updates its text.
     *
     * @param refreshableView whose empty view to update
     * @param isEmpty              whether data is empty or not.
     */
    public static void updateEmptyView(Refreshable refreshableView, boolean isEmpty) {
            // Does nothing when the view has no empty view.
            final View emptyView = refreshableView.getEmptyView();
            if (emptyView != null) {
                emptyView.setVisibility(Utils.getVisibilityValue(isEmpty));
                // Only a DynamicTextView gets its text refreshed. Other empty views are only shown
                // or hidden and keep whatever they already display.
                if (emptyView instanceof DynamicTextView) {
                    ((DynamicTextView) emptyView).setText(refreshableView.getEmptyViewText());
                }
            }
    }

    public static String getNoDataMessage(Refreshable refreshableView) {
            return LocalizationManager.getInstance().getTranslatedStringById(R.string.no_data_found);
    }

}
