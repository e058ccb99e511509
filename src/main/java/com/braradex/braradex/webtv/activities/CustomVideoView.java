package com.braradex.braradex.webtv.activities;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;

/**
 * The live TV video surface. It plays a channel's stream URL and keeps the channel the player is on
 * and the channel it played last. Starting a channel stores it under PLAYING_CHANNEL; stopping
 * stores how many seconds the channel was watched under LAST_CHANNEL_VIEWED_PLAYTIME.
 */
public class CustomVideoView extends VideoView {

    private TVChannelObject currentPlayingChannel;
    private TVChannelObject previousPlayingChannel;
    private int currentPlayingChannelPosition;
    private String accessWay;
    private String programForLog;
    private String programIdLog;
    private long startTime;
    private long startMillis;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Plays the URL as the given channel; the access way tells how the channel was chosen. */
    public void start(TVChannelObject channel, String url, String accessWay) {
        currentPlayingChannel = channel;
        previousPlayingChannel = channel;
        this.accessWay = accessWay;
        PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, channel.channel_number);
        setVideoURI(Uri.parse(url));
        startMillis = System.currentTimeMillis();
        start();
    }

    @Override
    public void stopPlayback() {
        if (startMillis != 0) {
            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, (int) (getElapsedMillis() / 1000));
            startMillis = 0;
        }
        super.stopPlayback();
    }

    /** Milliseconds since the current stream was started, 0 when none plays. */
    public long getElapsedMillis() {
        return startMillis == 0 ? 0 : System.currentTimeMillis() - startMillis;
    }

    public TVChannelObject getCurrentPlayingChannel() {
        return currentPlayingChannel;
    }

    /** The channel the player is on, also while it waits for a PIN before playing it. */
    public void setCurrentPlayingChannel(TVChannelObject channel) {
        currentPlayingChannel = channel;
    }

    /** The channel whose stream was started last (null before the first), where a refused PIN returns to. */
    public TVChannelObject getPreviousPlayingChannel() {
        return previousPlayingChannel;
    }

    public void setCurrentPlayingChannelPosition(int position) {
        currentPlayingChannelPosition = position;
    }

    /** System.nanoTime() when the player asked for the stream. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setProgramForLog(String programForLog) {
        this.programForLog = programForLog;
    }

    public void setProgramIdLog(String programIdLog) {
        this.programIdLog = programIdLog;
    }
}
