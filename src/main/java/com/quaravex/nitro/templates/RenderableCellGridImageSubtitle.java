/*
 * Prepares a grid card's data map before the card base class renders it. It copies the nested
 * customProperties.id value up to a top-level id. When an imageUrl template is present, it also
 * fills an image entry with a URL sized for the card.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableCellGridImageSubtitle extends RenderableCellCard {

  public RenderableCellGridImageSubtitle(Context context) {
    super(context);
  }

  public RenderableCellGridImageSubtitle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellGridImageSubtitle(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setData(HashMap<String, Object> data) {
    // Overwrites any existing top-level id with the value found at the nested path.
    data.put("id", Utils.getObjectForKeyPath(data, "customProperties.id"));
    if (data.containsKey("imageUrl")) {
      int width = 0;
      int height = 0;
      // Width and height are each read from the data as decimal strings, so a non-numeric or
      // non-String value throws; each missing one falls back to the default icon size in pixels.
      if (data.containsKey("imageWidth")) {
        width = Integer.parseInt((String) data.get("imageWidth"));
      } else {
        width = getContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
      }
      if (data.containsKey("imageHeight")) {
        height = Integer.parseInt((String) data.get("imageHeight"));
      } else {
        height = getContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
      }
      String imageUrl = Utils.generateImageUrlFromTemplate(String.valueOf(data.get("imageUrl")), width, height);
      data.put("image", imageUrl);
    }
    // Runs last so the base card sees the added id and image entries.
    super.setData(data);
  }

}
