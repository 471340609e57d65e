/*
 * Routes a click to DynamicVideoAction, passing the stored action and the clicked view. For modes
 * 0 to 6 only parity matters: even values call onActionButtonClick, odd ones onDeleteButtonClick.
 */
package com.quaravex.nitro.templates;

import android.view.View;

public final class VideoActionClickListener implements View.OnClickListener {
    // Even modes trigger the action button handler, odd ones the delete handler
    public final int mode;
    public final DynamicVideoAction action;

    public VideoActionClickListener(DynamicVideoAction videoAction, int mode) {
        this.mode = mode;
        this.action = videoAction;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 1: DynamicVideoAction.onDeleteButtonClick(this.action, view); return;
            case 0: DynamicVideoAction.onActionButtonClick(this.action, view); return;
            case 2: DynamicVideoAction.onActionButtonClick(this.action, view); return;
            case 3: DynamicVideoAction.onDeleteButtonClick(this.action, view); return;
            case 4: DynamicVideoAction.onActionButtonClick(this.action, view); return;
            case 5: DynamicVideoAction.onDeleteButtonClick(this.action, view); return;
            case 6: DynamicVideoAction.onActionButtonClick(this.action, view); return;
            // Mode 7 and every value outside 0 to 6, even or odd, reach the delete handler; for
            // example, mode 8 calls onDeleteButtonClick.
            default: DynamicVideoAction.onDeleteButtonClick(this.action, view); return;
        }
    }
}
