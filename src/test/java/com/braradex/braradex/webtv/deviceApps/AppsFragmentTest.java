/*
 * Registers a fake launcher app with Robolectric's package manager, opens the all-apps grid from
 * the login screen of a television build, and clicks that app's tile. The grid is expected to
 * start the app's activity. The app is made visible only through a MAIN intent filter with the
 * leanback launcher category, so the grid has to list apps matching that query.
 */
package com.braradex.braradex.webtv.deviceApps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class AppsFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void allAppsListsAnInstalledAppAndStartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName weather = new ComponentName("com.example.weather", "com.example.weather.MainActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The activity has to be registered before an intent filter can be attached to it.
        pm.addActivityIfNotPresent(weather);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        pm.addIntentFilterForActivity(weather, filter);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.login_all_apps).performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.apps_grid) != null);
        GridView grid = activity.findViewById(R.id.apps_grid);
        // The grid may hold other installed entries, so the fake app's position is searched rather
        // than assumed; if the app is absent, row stays -1.
        int row = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName.equals("com.example.weather")) {
                row = i;
            }
        }
        // The view argument is null because only the position and id are passed to the grid's
        // click handling here.
        grid.performItemClick(null, row, row);

        // getNextStartedActivity takes the next start recorded by the shadow application, expected
        // here to be the tile's launch.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(weather, started.getComponent());
    }
}
