/*
 * Theme lookups shared by the screens.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;
import android.content.res.TypedArray;

final class AudioNameUtils {

    /**
     * @return the theme's colorPrimary, or 0 when the theme has none.
     */
    static int resolveColor(Context context) {
        TypedArray colors = context.obtainStyledAttributes(new int[] {R.attr.colorPrimary});
        int color = colors.getColor(0, 0);
        colors.recycle();
        return color;
    }
}
