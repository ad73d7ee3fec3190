// Stand-in for ExoPlayer 2.12's DataSource (only the Factory type is used).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
