package com.braradex.braradex.webtv;

import com.braradex.braradex.webtv.dashboard.DashboardActivity;

/**
 * The smart-TV home screen: the dashboard.
 */
public class MainActivity2SmartTv extends DashboardActivity {
    public static boolean force_remote;
    public static boolean force_local;
}
