/*
 * Holds state shared by the whole app in static fields: device and screen facts, package
 * information, the shared preferences, a set of etag strings and the one DatabaseManager.
 * initializeGlobalVariables must run before getDatabaseManager or getPackageInfo return anything
 * but null. It reads the context from Utils, loads the package info and label, and builds the
 * database with its five tables only when the context differs from the one last used.
 */
package com.braradex.braradex.webtv.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.MenuObjectLayer;
import com.braradex.braradex.webtv.database.objects.ServerObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.framework.utilityframe.database.DatabaseManager;

/**
 * State shared by the whole app.
 */
public class Global {

    public static final String DATABASE_NAME = "braradex.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Starts at 1 and stays there unless other code assigns it.
     */
    public static int COMPANY_ID = 1;
    public static int screenWidth;
    public static int screenHeight;
    public static String screensize = "";
    public static String operating_system = "";
    public static String devicebrand = "";
    public static String firmware_version = "";
    public static boolean hdmi;
    public static String applicationName = "";
    public static PackageInfo package_info;
    public static boolean first_time_run = true;
    public static int deviceTimezone = 100;
    public static boolean auto_timezone = true;
    public static String pallyTok = "";
    public static SharedPreferences shared_preference;

    /**
     * Every etag starts as the string "0" and is only replaced by assignment elsewhere.
     */
    public static String vodListEtag = "0", vodCategoriesEtag = "0", vodSubtitlesEtag = "0", vodMostwatchedEtag = "0",
            vodMostratedEtag = "0", vodSuggestionsEtag = "0", categoryFilmsEtag = "0", channelsListEtag = "0",
            channelsGenreEtag = "0", channelsFavoritesEtag = "0", mainMenuEtag = "0", settingsEtagAtMenu = "0",
            settingsEtagAtLivetv = "0", settingsEtagAtVod = "0", upgradeEtag = "0";

    /**
     * Built once per context; databaseContext records which context built it, so repeat calls can
     * tell whether to reuse it.
     */
    private static DatabaseManager databaseManager;
    private static Context databaseContext;

    /**
     * Fills the package information, opens the preferences and the database with every table.
     */
    public static void initializeGlobalVariables() throws PackageManager.NameNotFoundException {
        Context context = Utils.getContext();
        shared_preference = PrefsHelper.getPreferences();
        // Throws NameNotFoundException before the database step, so a failure here leaves the
        // previous manager in place.
        package_info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        applicationName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // Repeat calls with the same context skip the whole block, so the tables are not added
        // twice.
        if (databaseContext != context) {
            DatabaseManager manager = new DatabaseManager(context);
            manager.addTable(new ServerObject());
            manager.addTable(new MenuObject());
            manager.addTable(new MenuObjectLayer());
            manager.addTable(new ChannelCategoryObject());
            manager.addTable(new TVChannelObject());
            // Every table is added before createDatabase is called.
            manager.createDatabase(DATABASE_NAME, DATABASE_VERSION);
            // Both fields are set only after createDatabase returns, so if it throws they keep
            // their earlier values.
            databaseManager = manager;
            databaseContext = context;
        }
    }

    /**
     * Null until initializeGlobalVariables has completed the database step.
     */
    public static DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public static PackageInfo getPackageInfo() {
        return package_info;
    }

    /** The time a live token request is made with. */
    public static long getTokenTimestamp() {
        // Returns the wall-clock milliseconds at each call, not a stored value.
        return System.currentTimeMillis();
    }
}
