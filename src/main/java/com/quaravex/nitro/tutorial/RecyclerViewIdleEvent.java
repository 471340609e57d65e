package com.quaravex.nitro.tutorial;

import com.quaravex.nitro.interfaces.Renderable;

import java.util.ArrayList;

/**
 * A list stopped scrolling; carries the renderables now visible in it.
 */
public class RecyclerViewIdleEvent {

    private final ArrayList<Renderable> renderables;

    public RecyclerViewIdleEvent(ArrayList<Renderable> renderables) {
        this.renderables = renderables;
    }

    public ArrayList<Renderable> getRenderables() {
        return renderables;
    }
}
