package com.braradex.braradex.webtv.linkvue;

import com.braradex.braradex.webtv.dashboard.DashboardActivity;

/**
 * The LINKVUE and PES home screen: the dashboard.
 */
public class MainMenuLinkvue extends DashboardActivity {
}
