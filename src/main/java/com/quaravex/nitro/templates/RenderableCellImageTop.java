/*
 * A constraint-layout cell with no behaviour of its own: its constructors and onFinishInflate only
 * defer to the base cell, and _init does nothing.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

public class RenderableCellImageTop extends RenderableCellConstraintLayout {

  private void _init() {
  }

  public RenderableCellImageTop(Context context) {
    super(context);
    _init();
  }

  public RenderableCellImageTop(Context context, AttributeSet attrs) {
    super(context, attrs);
    _init();
  }

  public RenderableCellImageTop(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    _init();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
  }
}
