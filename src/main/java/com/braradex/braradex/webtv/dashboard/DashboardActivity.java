package com.braradex.braradex.webtv.dashboard;

import androidx.fragment.app.FragmentActivity;

public class DashboardActivity extends FragmentActivity {
    public static boolean force_remote;
    public static boolean force_local;
}
