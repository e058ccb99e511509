package com.braradex.braradex.webtv;

import com.braradex.braradex.webtv.dashboard.DashboardActivity;

/**
 * The smart-TV home screen: the dashboard, with its load flags.
 */
public class MainActivity2SmartTv extends DashboardActivity {
}
