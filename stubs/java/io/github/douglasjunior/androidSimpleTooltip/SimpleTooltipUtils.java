// Stand-in for android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip, served only by JitPack):
// the one helper the app calls.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.res.Resources;
import android.util.TypedValue;

public final class SimpleTooltipUtils {

    private SimpleTooltipUtils() {
    }

    public static float pxFromDp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
