/*
 * Predicate over item maps that delegates each test to one of seven acceptance checks on a
 * RenderableRecyclerView, chosen by the kind given at construction.
 */
package com.quaravex.nitro.templates;

import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;

public final class RecyclerViewFilter implements Predicate {
    public final int kind;
    public final RenderableRecyclerView recyclerView;

    public RecyclerViewFilter(RenderableRecyclerView recyclerView, int kind) {
        this.kind = kind;
        // Every branch assigns the same reference, so kind has no effect on construction and
        // matters only in test.
        switch (this.kind) {
            case 0:
                this.recyclerView = recyclerView;
                break;
            case 1:
                this.recyclerView = recyclerView;
                break;
            case 2:
                this.recyclerView = recyclerView;
                break;
            case 3:
                this.recyclerView = recyclerView;
                break;
            case 4:
                this.recyclerView = recyclerView;
                break;
            case 5:
                this.recyclerView = recyclerView;
                break;
            default:
                this.recyclerView = recyclerView;
                break;
        }
    }

    @Override
    public final boolean test(Object obj) {
        // Kinds 0 to 5 each map to their own check; any other value, negative or above 5, uses
        // acceptsRemovedItem. The object is cast to HashMap first, so a non-map item throws
        // ClassCastException before any check runs.
        switch (this.kind) {
            case 0:
                return RenderableRecyclerView.acceptsItem(this.recyclerView, (HashMap) obj);
            case 1:
                return RenderableRecyclerView.acceptsSectionItem(this.recyclerView, (HashMap) obj);
            case 2:
                return RenderableRecyclerView.acceptsHeaderItem(this.recyclerView, (HashMap) obj);
            case 3:
                return RenderableRecyclerView.acceptsContentItem(this.recyclerView, (HashMap) obj);
            case 4:
                return RenderableRecyclerView.acceptsFooterItem(this.recyclerView, (HashMap) obj);
            case 5:
                return RenderableRecyclerView.acceptsPlaceholderItem(this.recyclerView, (HashMap) obj);
            default:
                return RenderableRecyclerView.acceptsRemovedItem(this.recyclerView, (HashMap) obj);
        }
    }
}
