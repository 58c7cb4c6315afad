/*
 * Adapts the StreamRail player to the BaseVideoPlayer contract. Control calls (start, pause, seek,
 * mute, replay) are forwarded straight to the wrapped player. The player's state callbacks are
 * turned into buffering, prepared, completion and error notifications for the listener fields
 * inherited from the base class. The last reported state is kept so that the transition, not just
 * the new state, decides which buffering events fire. After release the player reference is null,
 * so release must be the last call apart from isReady.
 */
package com.startapp.android.publish.video.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.startapp.android.publish.thirdparty.streamrail.player.VideoSurfaceView;
import com.startapp.android.publish.thirdparty.streamrail.player.core.StreamRailPlayer;
import com.startapp.android.publish.utils.Logger;

/**
 * Implements the player's listener so that the constructor can register this instance; events then
 * arrive through onError and onPlayerStateChanged.
 */
public class StreamRailVideoPlayer extends BaseVideoPlayer implements StreamRailPlayer.Listener {

    private static final String TAG = "StreamRailVideoPlayer";

    // Playback states reported by the player
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    /**
     * READY and ENDED both count as ready in isReady.
     */
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    // No state has been reported yet
    private int state = -100;

    // StreamRail's player instance
    private StreamRailPlayer player;

    public StreamRailVideoPlayer(Context context, VideoSurfaceView view) {
        Logger.log(TAG, Log.INFO, "Ctor");

        // Instantiating player
        player = new StreamRailPlayer(context, "STREAMRAIL_API_KEY");

        // Connecting the player to the video view's surface
        player.setSurface(view.getHolder().getSurface());

        // Adding ourselves as listeners of the player
        player.addListener(this);

        // Starting with playWhenReady false lets the READY state trigger onPrepared, since
        // dispatchPrepared only fires when this flag is false.
        player.setPlayWhenReady(false);
    }

    // Exposed methods

    @Override
    public void start() {
        Logger.log(TAG, Log.INFO, "start");
        // Instructing player to start playing the video
        player.play();
    }

    @Override
    public void stop() {
        Logger.log(TAG, Log.INFO, "stop");
        // Instructing player to stop the video
        player.stop();
    }

    @Override
    public void seekTo(int msec) {
        Logger.log(TAG, Log.INFO, "seekTo(" + msec + ")");
        // Instructing player to seek to the given millisecond
        player.seekTo(msec);
    }

    @Override
    public void pause() {
        Logger.log(TAG, Log.INFO, "pause");
        // Instructing player to pause the video
        player.pause();
    }

    @Override
    public void setMute(boolean mute) {
        Logger.log(TAG, Log.INFO, "setMute(" + mute + ")");
        // Instructing player to mute/un-mute
        player.setMute(mute);
    }

    @Override
    public void replay() {
        Logger.log(TAG, Log.INFO, "replay");
        // Instructing player to replay the video
        player.replay();
    }

    /**
     * The player's position is narrowed to int, so values beyond the int range would be truncated.
     */
    @Override
    public int getCurrentPosition() {
        // Requesting current position
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // Requesting duration
        return (int) player.getDuration();
    }

    @Override
    public boolean isReady() {
        // After release the player is null, so this reports not ready instead of throwing.
        if (player == null) {
            return false;
        }
        int playbackState = player.getPlaybackState();
        return playbackState == STATE_READY || playbackState == STATE_ENDED;
    }

    @Override
    public void setVideoLocation(String location) {
        Logger.log(TAG, Log.INFO, "setVideoLocation(" + location + ")");
        // The base class is updated first, then the same string is parsed into a Uri for the
        // player.
        super.setVideoLocation(location);

        // Instructing player to set the video's source
        player.setVideoUri(Uri.parse(location));
    }

    @Override
    public void release() {
        Logger.log(TAG, Log.INFO, "release");
        // Instructing player to perform clean up
        if (player != null) {
            player.release();
            // Clearing the reference makes a repeated release a no-op and makes isReady return
            // false.
            player = null;
        }
    }

    // Listeners

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight, float videoPixelRatio) {
    }

    @Override
    public void onError(Exception e) {
        Logger.log(TAG, Log.ERROR, "onError(" + e.getMessage() + ")");
        // Notifying the error listener
        if (errorListener != null) {
            Logger.log(TAG, Log.DEBUG, "Dispatching onError");
            // Every player exception is reported as UNKNOWN, carrying only its message, which may
            // be null.
            errorListener.onError(new VideoPlayer.ErrorInfo(VideoPlayer.ErrorType.UNKNOWN, e.getMessage()));
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int stateInt) {
        // Notifying listeners of each of the various player states
        String stateString = "";
        // Example: PREPARING fires buffering started. READY right after it fires buffering
        // finished, then prepared. A later BUFFERING after READY fires started again, and READY
        // after BUFFERING fires finished. Unlisted values only update the stored state.
        switch (stateInt) {
            case STATE_BUFFERING:
                stateString = "BUFFERING";
                // Buffering counts as a stall only when it follows READY; buffering reported from
                // other states fires nothing.
                if (state == STATE_READY) {
                    dispatchBufferingStarted();
                }
                break;
            case STATE_ENDED:
                stateString = "ENDED";
                if (state == STATE_BUFFERING) {
                    dispatchBufferingFinished();
                }
                // Completion is dispatched on ENDED whatever the previous state, but only while
                // playWhenReady is true.
                dispatchCompletion(playWhenReady);
                break;
            case STATE_IDLE:
                stateString = "IDLE";
                break;
            case STATE_PREPARING:
                stateString = "PREPARING";
                dispatchBufferingStarted();
                break;
            case STATE_READY:
                stateString = "READY";
                if (state == STATE_BUFFERING
                        || state == STATE_PREPARING) {
                    dispatchBufferingFinished();
                }
                // Last case, so the missing break has no effect.
                dispatchPrepared(playWhenReady);
        }

        Logger.log(TAG, Log.DEBUG, "Current state=" + stateInt + "(" + stateString + "), playWhenReady=" + playWhenReady);
        // The state is stored only after dispatching, so the checks above always compare against
        // the previously reported state.
        state = stateInt;
    }

    // Helpers

    private void dispatchBufferingStarted() {
        if (bufferingStartedListener != null) {
            Logger.log(TAG, Log.DEBUG, "Dispatching onBufferingStarted");
            bufferingStartedListener.onBufferingStarted();
        }
    }

    private void dispatchPrepared(boolean playWhenReady) {
        // A READY report with playWhenReady true does not fire onPrepared.
        if (!playWhenReady && preparedListener != null) {
            Logger.log(TAG, Log.DEBUG, "Dispatching onPrepared");
            preparedListener.onPrepared();
        }
    }

    private void dispatchCompletion(boolean playWhenReady) {
        // Completion is suppressed when the video ends while playWhenReady is false.
        if (playWhenReady && completionListener != null) {
            Logger.log(TAG, Log.DEBUG, "Dispatching onCompletion");
            completionListener.onCompletion();
        }
    }

    private void dispatchBufferingFinished() {
        if (bufferingFinishedListener != null) {
            Logger.log(TAG, Log.DEBUG, "Dispatching onBufferingFinished");
            bufferingFinishedListener.onBufferingFinished();
        }
    }
}
