// Stand-in for ExoPlayer 2.12's SimpleExoPlayer: holds the source and reports state; decodes nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    // Frame size reported once a source is ready; the stand-in reads no media to learn the real one.
    static final int NOMINAL_WIDTH = 1920, NOMINAL_HEIGHT = 1080;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;

    private SimpleExoPlayer() {
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        state = STATE_BUFFERING;
        // Nothing is loaded, unlike ExoPlayer: the next main-looper message sets READY and reports
        // the nominal size, unless another prepare or a release came first.
        handler.post(() -> {
            if (source != mediaSource || state != STATE_BUFFERING) return;
            state = STATE_READY;
            for (VideoListener l : new ArrayList<>(videoListeners))
                l.onVideoSizeChanged(NOMINAL_WIDTH, NOMINAL_HEIGHT, 0, 1f);
        });
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return source == null ? null : source.getMediaItem();
    }

    @Override
    public void release() {
        state = STATE_IDLE;
        videoListeners.clear();
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
