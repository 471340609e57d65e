/*
 * Wraps a RenderableCellEditTexts in a Runnable so it can be posted or scheduled, running its
 * deferred update for variant 0 and its deferred refresh for any other value.
 */
package com.quaravex.nitro.templates;

public final class EditTextsRunnable implements Runnable {
    public final int kind;
    public final RenderableCellEditTexts editTexts;

    public EditTextsRunnable(RenderableCellEditTexts editTexts, int variant) {
        this.kind = variant;
        this.editTexts = editTexts;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RenderableCellEditTexts.runDeferredUpdate(this.editTexts);
                break;
            default:
                RenderableCellEditTexts.runDeferredRefresh(this.editTexts);
                break;
        }
    }
}
