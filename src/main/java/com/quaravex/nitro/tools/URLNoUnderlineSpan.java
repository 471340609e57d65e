/*
 * URL span that keeps URLSpan's click handling and link colouring but draws without an underline.
 */
package com.quaravex.nitro.tools;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLNoUnderlineSpan extends URLSpan {

    public URLNoUnderlineSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
