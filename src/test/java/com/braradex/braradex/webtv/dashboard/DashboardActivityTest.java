package com.braradex.braradex.webtv.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.activities.PlayerActivity;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.exoplayer_activities.ExoPlayerActivity;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Logs in as demo from the login screen and opens the screen the login starts. */
    private static DashboardActivity loginToDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username_txt)).setText("demo");
        ((EditText) main.findViewById(R.id.pwd_txt)).setText("demo123");
        main.findViewById(R.id.button_ok).performClick();
        Intent[] started = new Intent[1];
        TestServer.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && DashboardActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(DashboardActivity.class, started[0]).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "television")
    public void loginFillsTheTablesAndShowsTheMenu() {
        DashboardActivity dashboard = loginToDashboard();
        ListView menu = dashboard.findViewById(R.id.dashboard_menu);
        TestServer.waitFor(() -> menu.getChildCount() == 4 && DatabaseQueries.getAllObjectChannels(true).size() == 3
                && DatabaseQueries.getAllCategoriesObjects().size() == 3);
        assertEquals("Live TV", text(menu.getChildAt(0), R.id.menu_title));
        assertEquals("Kids Fun", DatabaseQueries.getChannelByNumber(3).title);
        TestServer.waitFor(() -> server.server.analytics().stream().anyMatch(e -> "main menu".equals(e.get("event_label")))
                && server.server.analytics().stream().anyMatch(e -> "channels list".equals(e.get("event_label"))));
    }

    @Test
    @Config(qualifiers = "television")
    public void liveTvRowStartsThePlayerThePreferenceNames() {
        DashboardActivity dashboard = loginToDashboard();
        ListView menu = dashboard.findViewById(R.id.dashboard_menu);
        TestServer.waitFor(() -> menu.getAdapter().getCount() == 4);

        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent player = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("current_cat_id", -1));

        PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYER, "exoplayer");
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(ExoPlayerActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forceLocalShowsTheDatabaseAndMakesNoRequest() throws Exception {
        Global.initializeGlobalVariables();
        MenuObject row = new MenuObject();
        row.title = "Stored row";
        row.menucode = "livetv";
        Global.getDatabaseManager().insertRecord(row);
        DashboardActivity.force_remote = false;
        DashboardActivity.force_local = true;

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        ListView menu = dashboard.findViewById(R.id.dashboard_menu);
        assertEquals("Stored row", text(menu.getChildAt(0), R.id.menu_title));
        assertFalse(server.server.requests().stream().anyMatch(r -> r.path.startsWith("/apiv2/device")
                || r.path.startsWith("/apiv2/channels") || r.path.startsWith("/apiv2/weather")));
    }

    @Test
    public void weatherRowsShowDayWholeDegreesAndOnlyKnownIcons() {
        DashboardActivity dashboard = loginToDashboard();
        RecyclerView weather = dashboard.findViewById(R.id.dashboard_weather);
        TestServer.waitFor(() -> weather.getChildCount() == 4);

        View today = weather.getChildAt(0);
        DayOfWeek day = DayOfWeek.valueOf(text(today, R.id.weather_day).toUpperCase(Locale.ROOT));
        assertEquals(day.plus(1), DayOfWeek.valueOf(text(weather.getChildAt(1), R.id.weather_day).toUpperCase(Locale.ROOT)));
        assertEquals("18°C", text(today, R.id.weather_temp));
        TestServer.waitFor(() -> ((ImageView) today.findViewById(R.id.weather_icon)).getDrawable() != null);

        View frost = weather.getChildAt(3);
        assertEquals("0°C", text(frost, R.id.weather_temp));
        assertNull(((ImageView) frost.findViewById(R.id.weather_icon)).getDrawable());
    }
}
