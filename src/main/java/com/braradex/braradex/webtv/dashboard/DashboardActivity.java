/*
 * Opens on the device menu and a weather row. When the static force_remote is set, it fires
 * separate view-model requests for the menu, channel categories, channels, account settings and
 * weather. Each successful list replaces its table's rows, menu and channel icons are fetched into
 * permanent files, and the settings go into preferences. The menu is drawn from the database once
 * the menu request answers, or at once without force_remote. Choosing a row maps its menucode to
 * an activity, and the live TV player is picked from the saved player preference.
 */
package com.braradex.braradex.webtv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.account.tv.GuidedStepPersonalActivity;
import com.braradex.braradex.webtv.activities.PlayerActivity;
import com.braradex.braradex.webtv.dashboard.adapter.WeatherAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.ExoPlayerActivity;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.payment.PaymentComboListActivity;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.Constants;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.bigscreen.ui.main.VodMainActivity;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.vod.mobile.activities.VodCatalogActivity;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import com.bumptech.glide.Glide;
import com.framework.utilityframe.database.DatabaseManager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The home screen after login: the device menu and the weather forecast. With force_remote the
 * menu, the channel categories and the channels are loaded from the server into the database;
 * otherwise the menu comes from the database. A menu row opens the section its menucode names.
 */
public class DashboardActivity extends FragmentActivity {
    /**
     * Read once in onCreate: true loads every list from the server first, while false shows the
     * menu already stored.
     */
    public static boolean force_remote;
    public static boolean force_local;
    /** The width of the dashboard's layout, measured once it is laid out. */
    public static int layoutWidth;
    /** Set by the player while it is open. */
    public static boolean defaultOrExo;
    public static boolean fromEPGactivity;
    public static boolean fromInfo;
    /** A push notification asks the player to switch to channel_to_be_played. */
    public static boolean fromGcminfoactivity;
    public static int channel_to_be_played;

    private BraradexViewModel braradexViewModel;
    private MenuAdapter menuAdapter;
    private RecyclerView weather_list;
    private ListView menu_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
        // A failure while setting up the globals is only printed, so the screen still opens.
        try {
            Global.initializeGlobalVariables();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_dashboard);

        View layout = findViewById(R.id.dashboard_layout);
        // Posted to the view's queue so the width is read after layout rather than during
        // onCreate, when it is still zero.
        layout.post(() -> layoutWidth = layout.getWidth());

        weather_list = findViewById(R.id.dashboard_weather);
        weather_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        menu_list = findViewById(R.id.dashboard_menu);
        menuAdapter = new MenuAdapter(this);
        menu_list.setAdapter(menuAdapter);
        menu_list.setOnItemClickListener((parent, view, position, id) -> openSection(menuAdapter.getItem(position)));

        if (force_remote) {
            loadFromServer();
        } else {
            showMenu();
        }
    }

    private void loadFromServer() {
        // The app upgrade: the server's APK is downloaded and handed to the installer.
        MakeWebRequests.getUpgradeDetails(this);
        // Each start time is taken before subscribing, so the logged duration covers the request
        // and the database write.
        long menuLoadStartTime = System.currentTimeMillis();
        braradexViewModel.getDeviceMenuObservable().observe(this, response -> {
            // A response counts only when it is successful with a status below 300; the same test
            // guards every request here.
            if (response.isSuccessful() && response.status_code < 300) {
                store(MenuObject.class, response.response_object);
                SendAnalyticsLogs.logMainMenuLoadingTime(menuLoadStartTime, System.currentTimeMillis());
                for (MenuObject item : response.response_object) {
                    // Each icon is saved under its file name; MenuAdapter loads that file once it
                    // exists and the URL until then.
                    MakeWebRequests.getPermanentFile(item.icon, false, this);
                }
            } else {
                Utils.ToastMessage(response.extra_data);
            }
            // Runs on failure too, so a failed menu request still shows the rows kept from an
            // earlier load.
            showMenu();
        });

        braradexViewModel.getChannelCategoriesObservable().observe(this, response -> {
            if (response.isSuccessful() && response.status_code < 300) {
                store(ChannelCategoryObject.class, response.response_object);
            }
        });

        long channelsLoadStartTime = System.currentTimeMillis();
        braradexViewModel.getChannelsObservable().observe(this, response -> {
            if (response.isSuccessful() && response.status_code < 300) {
                store(TVChannelObject.class, response.response_object);
                SendAnalyticsLogs.logChannelsLoadingTime(channelsLoadStartTime, System.currentTimeMillis());
                for (TVChannelObject channel : response.response_object) {
                    // Fetches each channel icon so the adapters' channelIcon can read it from the
                    // app's files instead of showing the placeholder.
                    MakeWebRequests.getPermanentFile(channel.icon_url, false, this);
                }
            } else {
                Utils.ToastMessage(response.extra_data);
            }
        });

        // The account settings the player reads: the inactivity timeout after which it asks whether
        // the user still watches, and the PIN of the protected channels.
        braradexViewModel.getAccountSettingsObservable().observe(this, response -> {
            // Only the first element is read; it is cast to a map, and its activity_timeout must
            // be a number.
            if (response.isSuccessful() && response.status_code < 300 && !response.response_object.isEmpty()) {
                Map<?, ?> settings = (Map<?, ?>) response.response_object.get(0);
                PrefsHelper.getInstance().setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, ((Number) settings.get("activity_timeout")).intValue());
                PrefsHelper.getInstance().setValue(BraradexCacheKey.PIN, String.valueOf(settings.get("pin")));
            }
        });

        braradexViewModel.getWeatherObservable().observe(this, response -> {
            if (response.isSuccessful() && response.status_code < 300) {
                // A fresh adapter is installed for each successful answer; a failed weather
                // request leaves the row as it was.
                weather_list.setAdapter(new WeatherAdapter(response.response_object));
            }
        });
    }

    /** Replaces the rows of the entity's table. */
    private static void store(Class<?> table, List<?> rows) {
        // The rows are deleted first, then every row is inserted in one transaction. The table
        // ends up holding exactly the server's list, and an empty list empties it. The table name
        // is the entity's simple class name, the same name DatabaseQueries reads.
        DatabaseManager database = Global.getDatabaseManager();
        database.deleteEntity(table.getSimpleName());
        database.startTransaction();
        for (Object row : rows) {
            database.insertRecord(row);
        }
        database.endTransaction();
    }

    private void showMenu() {
        // Cleared before adding, so repeated calls do not duplicate rows.
        menuAdapter.clear();
        menuAdapter.addAll(DatabaseQueries.getMenu());
        menu_list.requestFocus();
    }

    protected void openSection(MenuObject item) {
        Intent intent;
        switch (item.menucode) {
            case "livetv":
                // Any preference other than the exo-player value, including no value, opens
                // PlayerActivity; category 0 below means all channels.
                boolean exoplayer = Constants.Players.EXO_PLAYER.equals(PrefsHelper.getInstance().getString(BraradexCacheKey.PLAYER, ""));
                intent = new Intent(this, exoplayer ? ExoPlayerActivity.class : PlayerActivity.class);
                intent.putExtra(Utils.CURRENT_CATEGORY_ID, 0);
                break;
            case "vod":
                // When Utils.isMobile() is true the mobile catalogue opens; otherwise the
                // big-screen VOD screen opens.
                intent = new Intent(this, Utils.isMobile() ? VodCatalogActivity.class : VodMainActivity.class);
                break;
            case "personal":
                intent = new Intent(this, GuidedStepPersonalActivity.class);
                break;
            case "payments":
                intent = new Intent(this, PaymentComboListActivity.class);
                break;
            // An unrecognised menucode does nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    /** A menu row: its icon (from the files folder once fetched) and title. */
    private static class MenuAdapter extends ArrayAdapter<MenuObject> {

        MenuAdapter(Context context) {
            super(context, R.layout.dashboard_menu_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_menu_item, parent, false);
            }
            MenuObject item = getItem(position);
            ((TextView) convertView.findViewById(R.id.menu_title)).setText(item.title);
            // Uses the same file name as the download, so a fetched icon is loaded from disk;
            // otherwise Glide loads the URL itself.
            File icon = new File(getContext().getFilesDir(), Utils.getFilenameFromUrl(item.icon));
            Glide.with(getContext()).load(icon.exists() ? icon : item.icon).into((ImageView) convertView.findViewById(R.id.menu_icon));
            return convertView;
        }
    }
}
