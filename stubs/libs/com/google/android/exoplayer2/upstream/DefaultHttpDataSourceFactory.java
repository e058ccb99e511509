// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (not the real library).
package com.google.android.exoplayer2.upstream;

/** HTTP loading with a user agent, optionally reporting to a bandwidth meter. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final DefaultBandwidthMeter listener;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
