package com.braradex.braradex.webtv.channelMenu;

import android.os.Bundle;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.activities.CustomActivity;

/**
 * The full channel menu of the live players (extras "isAdult" and "currentCategort"), shown by
 * ChannelMenuFragment. The chosen channel goes back through ChannelMenuFragment.clicked_channel.
 */
public class LiveTvChannelMenuActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_menu);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.channel_menu_container, new ChannelMenuFragment())
                    .commitNow();
        }
    }
}
