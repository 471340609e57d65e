/*
 * Binds a cell, a URI, a source view and a data map to a click, then forwards it to one of two
 * static handlers: action-button handling on RenderableCellActionButtons or submit handling on
 * RenderableCellEditTexts. The constructor used fixes the handler, and each captured field plus
 * the clicked view is passed on unchanged.
 */
package com.quaravex.nitro.templates;

import android.net.Uri;
import android.view.View;

import java.util.HashMap;

public final class CellClickListener implements View.OnClickListener {
    // 0: action buttons cell, otherwise edit texts cell
    public final int kind;
    public final Object target;
    public final Uri uri;
    public final Object sourceView;
    public final HashMap data;

    public CellClickListener(RenderableCellActionButtons cell, Uri uri, DynamicButton button, HashMap data) {
        this.kind = 0;
        this.target = cell;
        this.uri = uri;
        this.sourceView = button;
        this.data = data;
    }

    public CellClickListener(RenderableCellEditTexts cell, HashMap data, View view, Uri uri) {
        this.kind = 1;
        this.target = cell;
        this.data = data;
        this.sourceView = view;
        this.uri = uri;
    }

    @Override
    public final void onClick(View v) {
        // Any kind other than 0 takes the edit-texts path; the casts hold because each constructor
        // stores the matching types.
        switch (this.kind) {
            case 0:
                RenderableCellActionButtons.onActionButtonClick((RenderableCellActionButtons) this.target, this.uri, (DynamicButton) this.sourceView, this.data, v);
                break;
            default:
                RenderableCellEditTexts.onSubmitClick((RenderableCellEditTexts) this.target, this.data, (View) this.sourceView, this.uri, v);
                break;
        }
    }
}
