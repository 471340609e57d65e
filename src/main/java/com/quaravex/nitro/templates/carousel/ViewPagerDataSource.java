package com.quaravex.nitro.templates.carousel;

import com.google.gson.JsonObject;

/**
 * Supplies the pager's items: a count, the JSON object at a position, and the click URL shared by
 * all items.
 */
interface ViewPagerDataSource {
    int getItemCount();
    JsonObject getItemAt(int position);
    String getItemClickUrl();
}
