/*
 * Wraps one Spanned; fromHtml converts HTML text through Utils.fromHtml before wrapping it.
 */
package com.quaravex.nitro.tools;

import android.text.Spanned;

public class SpannedHyperlink {
    private final Spanned spanned;

    public SpannedHyperlink(Spanned spanned) {
        this.spanned = spanned;
    }

    public static SpannedHyperlink fromHtml(String text) {
        return new SpannedHyperlink(Utils.fromHtml(text));
    }

    public Spanned getSpanned() {
        return spanned;
    }
}
