package com.braradex.braradex.webtv;

import com.braradex.braradex.webtv.dashboard.DashboardActivity;

/**
 * The smart-TV home screen: the dashboard, with load flags of its own.
 */
public class MainActivity2SmartTv extends DashboardActivity {
    public static boolean force_remote;
    public static boolean force_local;

    @Override
    protected boolean isForceRemote() {
        return force_remote;
    }
}
