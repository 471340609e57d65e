/*
 * Subclasses ExoPlayer's PlayerControlView without changing its behaviour; each constructor only
 * forwards to super.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * The player controls of default_player_view_layout.
 */
public class NitroPlayerControlView extends PlayerControlView {

    public NitroPlayerControlView(Context context) {
        super(context);
    }

    /**
     * The layout inflater uses this constructor when the view is declared in XML.
     */
    public NitroPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NitroPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
