/*
 * Theme lookups shared by the screens: the primary colour, and the tints of the play controls
 * after the toolbar's theme.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

final class ThemeUtils {

    /**
     * @return the theme that the attribute names, or 0 when it names none.
     */
    static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    static Context createThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * @return the theme's colorPrimary, or 0 when the theme has none.
     */
    static int getPrimaryColor(Context context) {
        return getColor(context, R.attr.colorPrimary, 0);
    }

    /**
     * @return the theme's primary text colour, which its controls are drawn in.
     */
    static int getControlColor(Context context) {
        return getColor(context, android.R.attr.textColorPrimary, 0);
    }

    /**
     * @return the theme's secondary text colour, or the given one when the theme has none.
     */
    static int getSecondaryColor(Context context, int fallback) {
        return getColor(context, android.R.attr.textColorSecondary, fallback);
    }

    private static int getColor(Context context, int attr, int fallback) {
        TypedArray colors = context.obtainStyledAttributes(new int[] {attr});
        int color = colors.getColor(0, fallback);
        colors.recycle();
        return color;
    }
}
