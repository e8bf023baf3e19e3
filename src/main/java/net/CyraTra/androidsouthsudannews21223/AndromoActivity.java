/*
 * Base of every screen. onCreate lets the subclass set its layout through the setContentView()
 * hook, then sets up the action bar: the title that setToolbarTitle gives, and an Up arrow when the
 * parent named by getParentClassNamesArray is reachable. After creation it hands the theme's
 * primary colours to onToolbarSwatchReady, and a short while later calls onDelayedAdLoad once.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Sets the screen's layout; called by onCreate before anything else looks up a view.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isToolbarEnabled() && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onDelayedAdLoad();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // after the subclass's onCreate, so the views that it inflates late can take the colours
        TypedArray colors = obtainStyledAttributes(new int[] {R.attr.colorPrimary, R.attr.colorPrimaryDark});
        onToolbarSwatchReady(colors.getColor(0, 0), colors.getColor(1, 0));
        colors.recycle();
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Menu hook that the screens return through once they have filled the menu.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean handled) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDelayedAdLoad() {
    }

    protected void onToolbarSwatchReady(int toolbarColor, int statusColor) {
    }

    /**
     * Tells whether a screen's parent can be opened from it.
     */
    public static class ParentChecker {

        public boolean isReachable(AndromoActivity activity, String style) {
            String[] names = activity.getParentClassNamesArray();
            if (names == null || names.length == 0 || names[0].equals(activity.getClass().getName())) {
                return false;
            }
            try {
                return android.app.Activity.class.isAssignableFrom(Class.forName(names[0]));
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }
}
