// Stand-in for ExoPlayer 2.12's DefaultHttpDataSourceFactory: keeps the user agent; fetches nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}
