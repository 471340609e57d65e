/*
 * Prepares grid image data before the card cell binds it. It copies the value at
 * "customProperties.id" to "id". When "imageUrl" is present, it builds "image" from that template
 * with a width and height, which come from the data or default to the default icon size. It then
 * hands the changed map to the card's setData.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableCellGridImage extends RenderableCellCard {

    public RenderableCellGridImage(final Context context) {
        super(context);
    }

    public RenderableCellGridImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellGridImage(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setData(final HashMap<String, Object> data) {
        // Overwrites any existing "id" in the caller's map with whatever value is found at that
        // path.
        data.put("id", Utils.getObjectForKeyPath(data, "customProperties.id"));
        if (data.containsKey("imageUrl")) {
            // The width and height must be Strings holding decimal integers, such as "120", or the
            // cast or parse throws. Missing values use default_icon_size in pixels.
            int imageWidth = data.containsKey("imageWidth") ? Integer.parseInt((String) data.get("imageWidth")) : getContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
            int imageHeight = data.containsKey("imageHeight") ? Integer.parseInt((String) data.get("imageHeight")) : getContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
            String imageUrl = Utils.generateImageUrlFromTemplate(String.valueOf(data.get("imageUrl")), imageWidth, imageHeight);
            data.put("image", imageUrl);
        }
        // Called last, so the sections see the added "id" and "image".
        super.setData(data);
    }
}
