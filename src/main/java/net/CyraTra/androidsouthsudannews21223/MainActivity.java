/*
 * The launcher: lists the app's screens by the labels the manifest gives them and opens the one
 * tapped.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {

    /**
     * The order here is the order of the list, and onItemClick depends on it to map a tapped
     * position back to its screen.
     */
    static final Class<?>[] SCREENS = {Contact35292.class, Radio255694.class, Radio255697.class, Radio255698.class};

    /**
     * The list is built in code rather than from a layout: one row per entry of SCREENS.
     */
    @Override
    protected void setContentView() {
        ArrayAdapter<CharSequence> titles = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1);
        for (Class<?> screen : SCREENS) {
            try {
                // The label comes from the screen's manifest entry; a screen the package manager
                // cannot find is shown by its class name instead.
                titles.add(getPackageManager().getActivityInfo(new ComponentName(this, screen), 0).loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                titles.add(screen.getSimpleName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(titles);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes SCREENS directly, because the adapter holds exactly one row per
        // entry, in the same order.
        startActivity(new Intent(this, SCREENS[position]));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Launcher";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
