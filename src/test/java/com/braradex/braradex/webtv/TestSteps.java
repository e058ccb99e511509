package com.braradex.braradex.webtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import middleware.Request;

/**
 * Steps the tests share: a device signed in through the login screen and its dashboard, a clock that moves
 * on, what a player plays and what the server was asked.
 */
public final class TestSteps {

    private TestSteps() {
    }

    /** Logs in as demo through the login screen and lets the dashboard store the channels, categories and settings. */
    public static void signIn() {
        signIn("demo", "demo123", null, null);
    }

    /**
     * Logs in through the login screen and lets the dashboard it opens store the channels, categories
     * and account settings; with a row title, presses that row of the dashboard's menu and returns
     * the intent of the activity it opens, which must be of the class given.
     */
    public static Intent signIn(String username, String password, String row, Class<? extends Activity> opens) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) main.get().findViewById(R.id.username_txt)).setText(username);
        ((EditText) main.get().findViewById(R.id.pwd_txt)).setText(password);
        main.get().findViewById(R.id.button_ok).performClick();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, started(DashboardActivity.class)).setup();
        ListView menu = dashboard.get().findViewById(R.id.dashboard_menu);
        TestServer.waitFor(() -> menu.getCount() == 4 && DatabaseQueries.getChannelByNumber(3) != null
                && !DatabaseQueries.getAllCategoriesObjects().isEmpty() && PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) > 0);
        Intent section = null;
        for (int i = 0; row != null && i < menu.getCount(); i++) {
            if (row.equals(((MenuObject) menu.getItemAtPosition(i)).title)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                section = started(opens);
            }
        }
        dashboard.pause().stop().destroy();
        main.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return section;
    }

    /** Waits for the app to start an activity of this class, passing over others (e.g. the upgrade installer). */
    public static Intent started(Class<? extends Activity> activity) {
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Closes a player screen and takes its catch-up ruler, which never leaves the event bus, off it. */
    public static void close(ActivityController<? extends Activity> player) {
        player.pause().stop().destroy();
        View ruler = player.get().findViewById(R.id.catch_up_osd);
        if (ruler != null && EventBus.getDefault().isRegistered(ruler)) {
            EventBus.getDefault().unregister(ruler);
        }
    }

    /** Moves the clock on by ms, running the main looper and letting the network threads answer. */
    public static void advance(long ms) {
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media the activity's PlayerView has loaded, or null. */
    public static String playing(Activity activity) {
        PlayerView view = find(activity.getWindow().getDecorView(), PlayerView.class);
        return view == null || view.getMediaUri() == null ? null : view.getMediaUri().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Delivers a push message (data as key, value, ...) as the push host does: to the service that the
     * manifest registers for MESSAGING_EVENT.
     */
    @SuppressWarnings("unchecked")
    public static void push(String from, String... data) {
        Map<String, String> message = new LinkedHashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            message.put(data[i], data[i + 1]);
        }
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
        try {
            Class<? extends FirebaseMessagingService> service = (Class<? extends FirebaseMessagingService>) Class.forName(services.get(0).serviceInfo.name);
            Robolectric.buildService(service).create().get().onMessageReceived(new RemoteMessage(from, message));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answered requests of a path, oldest first. */
    public static List<Request> calls(TestServer server, String path) {
        return server.middleware.requests().stream().filter(r -> r.path.equals(path) && r.status != 0).collect(Collectors.toList());
    }

    /** The activity the app started last (asserting there is one). */
    public static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return intent;
    }

    /**
     * Makes the device's zone one where it is now 14:xx, so that the day's schedule has a fixed
     * shape (programmes ended, on and to come). Returns the zone to put back.
     */
    public static TimeZone afternoon() {
        TimeZone before = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - utcHour)));
        return before;
    }

    /** The row of an EPG programme list ("HH:mm - HH:mm title") that is on now. */
    public static int rowOnNow(ListView programmes) {
        String now = LocalTime.now().toString().substring(0, 5);
        for (int i = 0; i < programmes.getAdapter().getCount(); i++) {
            String row = programmes.getAdapter().getItem(i).toString();
            String start = row.substring(0, 5), end = row.substring(8, 13);
            if (start.compareTo(now) <= 0 && (end.compareTo(now) > 0 || end.equals("00:00"))) {
                return i;
            }
        }
        throw new AssertionError("no programme on now");
    }
}
