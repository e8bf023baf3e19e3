/*
 * The app's name, as the share texts give it.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;

final class AppInfo {

    static int getTitleResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    static String getTitle(Context context, int titleResId) {
        return context.getString(titleResId);
    }
}
