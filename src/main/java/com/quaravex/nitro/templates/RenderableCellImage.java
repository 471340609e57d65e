package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image cell (renderable_cell_image): image, title and subtitle between two separators; also the
 * header of the list dialog. Everything comes from RenderableCellConstraintLayout and the inflated
 * layout.
 */
public class RenderableCellImage extends RenderableCellConstraintLayout {

  public RenderableCellImage(Context context) {
    super(context);
  }

  public RenderableCellImage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellImage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
