package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * Plays a VOD card (Gson JSON under PlaybackFragment.URL, optionally PlaybackFragment.MOVIE_URL)
 * in a PlaybackFragment. BACK asks the fragment to stop the movie; the remote's media keys move
 * through it. The controls hide again GLUE_TIMEOUT_MS after they were last shown.
 */
public class PlaybackActivity extends FragmentActivity {

    private static final long GLUE_TIMEOUT_MS = 5000;

    private final Handler handler = new Handler();
    private final Runnable hideControls = () -> getPlaybackFragment().hideControlsOverlay(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PlaybackFragment(), PlaybackFragment.TAG)
                    .commit();
        }
    }

    private PlaybackFragment getPlaybackFragment() {
        return (PlaybackFragment) getSupportFragmentManager().findFragmentByTag(PlaybackFragment.TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PlaybackFragment fragment = getPlaybackFragment();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                fragment.exitMovie();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                fragment.skipToNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                fragment.skipToPrevious();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                fragment.rewind();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                fragment.fastForward();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /** Restarts the time after which the shown controls hide. */
    void resetGlueTimeout() {
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, GLUE_TIMEOUT_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(hideControls);
        super.onDestroy();
    }
}
