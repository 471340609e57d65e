package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Content view of the game details screen (content_view in renderable_games_details_layout).
 * setData, inherited, binds the article map to the tagged sections.
 */
public class RenderableGamesDetailsLayout extends RenderableLinearLayout {

	public RenderableGamesDetailsLayout(Context context) {
		super(context);
	}

	public RenderableGamesDetailsLayout(Context context, AttributeSet set) {
		super(context, set);
	}

	public RenderableGamesDetailsLayout(Context context, AttributeSet set, int defStyleAttr) {
		super(context, set, defStyleAttr);
	}
}
