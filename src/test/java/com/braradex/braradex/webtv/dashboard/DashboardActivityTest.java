/*
 * Exercises the dashboard home screen against the local test server, mostly by logging in as demo
 * on MainActivity and building whatever home activity that login started. The tests cover the
 * four-row menu and the channel and category tables filled at login, and the analytics events
 * sent. They also check which player the Live TV row opens under the stored PLAYER preference, and
 * the home variant built for a Client.TIBO id. Further tests cover a forced local start that reads
 * only the database, and the weather strip.
 */
package com.braradex.braradex.webtv.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.BuildConfig;
import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.MainActivity2SmartTv;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.activities.PlayerActivity;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.exoplayer_activities.ExoPlayerActivity;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void ownBuild() {
        // aTiboBoxHomeListsTheServersMenu overwrites this shared static, so the build's own id is
        // put back after every test or later tests would inherit the changed value.
        Utils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
    }

    /** Logs in as demo from the login screen and opens the home screen the login starts. */
    private static <T extends DashboardActivity> T loginTo(Class<T> home) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username_txt)).setText("demo");
        ((EditText) main.findViewById(R.id.pwd_txt)).setText("demo123");
        main.findViewById(R.id.button_ok).performClick();
        // The login click only records a started intent; the home activity is built from that
        // intent so it gets the extras the login put in.
        return Robolectric.buildActivity(home, TestSteps.started(home)).setup().get();
    }

    /**
     * Reads the text of a TextView inside a list or grid row, so row contents can be compared as
     * plain strings.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "television")
    public void loginFillsTheTablesAndShowsTheMenu() {
        DashboardActivity dashboard = loginTo(DashboardActivity.class);
        ListView menu = dashboard.findViewById(R.id.dashboard_menu);
        // Waits for all three conditions together because the menu rows, the channel table and the
        // category table are filled asynchronously and may be ready at different times.
        TestServer.waitFor(() -> menu.getChildCount() == 4 && DatabaseQueries.getChannelByNumber(3) != null
                && !DatabaseQueries.getAllCategoriesObjects().isEmpty());
        assertEquals("Live TV", text(menu.getChildAt(0), R.id.menu_title));
        assertEquals("Kids Fun", DatabaseQueries.getChannelByNumber(3).title);
        assertEquals("News", DatabaseQueries.getAllCategoriesObjects().get(0).name);
        // Both labels must appear among the events the server recorded, so the menu and the
        // channel list each sent an analytics event.
        TestServer.waitFor(() -> server.middleware.analytics().stream().anyMatch(e -> "main menu".equals(e.get("event_label")))
                && server.middleware.analytics().stream().anyMatch(e -> "channels list".equals(e.get("event_label"))));
    }

    @Test
    @Config(qualifiers = "television")
    public void liveTvRowStartsThePlayerThePreferenceNames() {
        DashboardActivity dashboard = loginTo(DashboardActivity.class);
        ListView menu = dashboard.findViewById(R.id.dashboard_menu);
        TestServer.waitFor(() -> menu.getAdapter().getCount() == 4);

        // With no PLAYER preference stored, the Live TV row starts PlayerActivity with category 0.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(0, TestSteps.started(PlayerActivity.class).getIntExtra("current_cat_id", -1));

        // Storing "exoplayer" after the dashboard is built switches the same row to
        // ExoPlayerActivity, so the preference is read when the row is clicked, not when the
        // screen was set up.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYER, "exoplayer");
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(0, TestSteps.started(ExoPlayerActivity.class).getIntExtra("current_cat_id", -1));
    }

    @Test
    @Config(qualifiers = "television")
    public void aTiboBoxHomeListsTheServersMenu() {
        // Uses the first id of Client.TIBO so the box home screen MainActivity2SmartTv is built.
        // Its list items are MenuObject rows, so the title is read from the item rather than from
        // a child view.
        Utils.APPLICATION_ID = Client.TIBO.ids[0];
        ListView menu = loginTo(MainActivity2SmartTv.class).findViewById(R.id.dashboard_menu);
        TestServer.waitFor(() -> menu.getCount() == 4);
        assertEquals("Live TV", ((MenuObject) menu.getItemAtPosition(0)).title);
    }

    @Test
    public void forceLocalShowsTheDatabaseAndMakesNoRequest() throws Exception {
        // The database manager is set up before any activity exists so a menu row can be stored
        // first.
        Global.initializeGlobalVariables();
        MenuObject row = new MenuObject();
        row.title = "Stored row";
        row.menucode = "livetv";
        Global.getDatabaseManager().insertRecord(row);
        // Both statics are set by hand: force_local on with force_remote off must make the
        // dashboard show the stored row and ask the server for nothing.
        DashboardActivity.force_remote = false;
        DashboardActivity.force_local = true;

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The real sleep gives any background database work time to finish, and idling the main
        // looper then runs the UI updates it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        ListView menu = dashboard.findViewById(R.id.dashboard_menu);
        assertEquals("Stored row", text(menu.getChildAt(0), R.id.menu_title));
        // No device, channels or weather call may appear among the server's recorded requests.
        assertFalse(server.middleware.requests().stream().anyMatch(r -> r.path.startsWith("/apiv2/device")
                || r.path.startsWith("/apiv2/channels") || r.path.startsWith("/apiv2/weather")));
    }

    @Test
    public void weatherRowsShowDayWholeDegreesAndOnlyKnownIcons() {
        DashboardActivity dashboard = loginTo(DashboardActivity.class);
        RecyclerView weather = dashboard.findViewById(R.id.dashboard_weather);
        TestServer.waitFor(() -> weather.getChildCount() == 4);

        View today = weather.getChildAt(0);
        // The day label is parsed with DayOfWeek.valueOf, so it must be a full English day name,
        // e.g. "Monday" upper-cased to MONDAY.
        DayOfWeek day = DayOfWeek.valueOf(text(today, R.id.weather_day).toUpperCase(Locale.ROOT));
        // The second row must be the following day; plus wraps SUNDAY to MONDAY, so the check
        // holds on any weekday.
        assertEquals(day.plus(1), DayOfWeek.valueOf(text(weather.getChildAt(1), R.id.weather_day).toUpperCase(Locale.ROOT)));
        assertEquals("18°C", text(today, R.id.weather_temp));
        // The icon loads asynchronously, so it is awaited rather than read at once.
        TestServer.waitFor(() -> ((ImageView) today.findViewById(R.id.weather_icon)).getDrawable() != null);

        View frost = weather.getChildAt(3);
        assertEquals("0°C", text(frost, R.id.weather_temp));
        // The fourth row, at 0°C, must have no drawable at all, meaning an icon the app does not
        // know yields an empty view.
        assertNull(((ImageView) frost.findViewById(R.id.weather_icon)).getDrawable());
    }
}
