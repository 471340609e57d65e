/*
 * Sends a view's focus changes to a NitroDialog or to a RenderableCellEditTexts, depending on
 * which constructor built the listener. That constructor records a tag, and onFocusChange uses the
 * tag to cast the stored target back and call that class's static handler.
 */
package com.quaravex.nitro;

import android.view.View;

import com.quaravex.nitro.templates.RenderableCellEditTexts;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final Object target;
    public final int targetId;

    public FocusChangeListener(NitroDialog target) {
        this.targetId = 0;
        this.target = target;
    }

    public FocusChangeListener(RenderableCellEditTexts target) {
        this.targetId = 1;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (this.targetId) {
            case 0:
                NitroDialog.invokeVoucherFocusChange((NitroDialog)this.target, view, hasFocus);
                return;
            // Tag 1 lands here. The cast holds because only the NitroDialog constructor sets tag
            // 0.
            default:
                RenderableCellEditTexts.handleFocusChange((RenderableCellEditTexts)this.target, view, hasFocus);
        }
    }
}
