// Stand-in for the third-party StreamRail player (no registry serves it): plays through MediaPlayer.
package com.startapp.android.publish.thirdparty.streamrail.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StreamRailPlayer {

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int videoWidth, int videoHeight, float videoPixelRatio);
    }

    private static final int IDLE = 1, PREPARING = 2, BUFFERING = 3, READY = 4, ENDED = 5;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Listener> listeners = new ArrayList<>();
    private final Context context;
    private boolean playWhenReady;
    private int state = IDLE;

    public StreamRailPlayer(Context context, String apiKey) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(READY);
            setPlayWhenReady(playWhenReady);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(READY);
            }
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError(new IOException("MediaPlayer error " + what));
            return true;
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setVideoUri(Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
            setState(PREPARING);
        } catch (IOException e) {
            reportError(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == READY || state == BUFFERING) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void seekTo(int positionMs) {
        mediaPlayer.seekTo(positionMs);
    }

    public void setMute(boolean mute) {
        float volume = mute ? 0 : 1;
        mediaPlayer.setVolume(volume, volume);
    }

    public void replay() {
        mediaPlayer.seekTo(0);
        playWhenReady = true;
        setState(READY);
        mediaPlayer.start();
    }

    public void stop() {
        mediaPlayer.stop();
        setState(IDLE);
    }

    public void release() {
        mediaPlayer.release();
        setState(IDLE);
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getPlaybackState() {
        return state;
    }

    private void reportError(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        }
    }
}
