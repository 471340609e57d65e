/*
 * A cell that lets the base cell handle its data and then, when a textColor entry is present,
 * recolors the title text view found at inflation.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.quaravex.nitro.R;

import java.util.HashMap;

public class RenderableCellImageStart extends RenderableCellConstraintLayout {
  private DynamicTextView mTitleTextView;

  private void _init() {
  }

  public RenderableCellImageStart(Context context) {
    super(context);
    _init();
  }

  public RenderableCellImageStart(Context context, AttributeSet attrs) {
    super(context, attrs);
    _init();
  }

  public RenderableCellImageStart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    _init();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // setData relies on this lookup, so inflation must finish before any data arrives.
    mTitleTextView = findViewById(R.id.text_view_title);
  }

  @Override
  public void setData(HashMap<String, Object> data) {
    super.setData(data);

    if (data.containsKey("textColor")) {
      // The value goes through String.valueOf, so any object type is accepted here.
      setTextColor(String.valueOf(data.get("textColor")));
    }
  }

  public void setTextColor(String colorString){
    // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name like red; a string
    // it cannot parse is logged, and the current color is kept.
    try {
      mTitleTextView.setTextColor(Color.parseColor(colorString));
    }catch (IllegalArgumentException e){
      e.printStackTrace();
    }
  }
}
