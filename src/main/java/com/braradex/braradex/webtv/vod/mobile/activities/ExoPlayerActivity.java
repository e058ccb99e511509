package com.braradex.braradex.webtv.vod.mobile.activities;

import android.os.Bundle;

import com.braradex.braradex.webtv.vod.bigscreen.ui.main.PlaybackActivity;
import com.braradex.braradex.webtv.vod.bigscreen.ui.main.PlaybackFragment;

/**
 * The phone's VOD player: plays the card sent as Gson JSON under "movieJson" (vod_stream.url is
 * played, with its token when it has one) in the same PlaybackFragment as the box.
 */
public class ExoPlayerActivity extends PlaybackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PlaybackFragment reads the card under its own key.
        getIntent().putExtra(PlaybackFragment.URL, getIntent().getStringExtra("movieJson"));
        super.onCreate(savedInstanceState);
    }
}
