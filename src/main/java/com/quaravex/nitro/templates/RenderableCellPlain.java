package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Plain cell (renderable_cell_plain): title and subtitle, no image. Everything comes from
 * RenderableCellConstraintLayout and the inflated layout.
 */
public class RenderableCellPlain extends RenderableCellConstraintLayout {

  public RenderableCellPlain(Context context) {
    super(context);
  }

  public RenderableCellPlain(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellPlain(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
