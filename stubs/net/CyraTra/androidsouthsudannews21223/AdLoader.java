/*
 * Stand-in for the ad service, which is not part of this app: it shows no ad and hides the
 * container that the screens hand it, so no empty space is left where an ad would go.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

final class AdLoader {

    static void loadAds(Activity activity, LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    static void reset() {
    }
}
