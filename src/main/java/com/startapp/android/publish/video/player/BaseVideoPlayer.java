/*
 * Holds the state that video player implementations share: the location to play and one slot for
 * each kind of event listener. Each setter just replaces the stored value, so a later call
 * overwrites an earlier listener, and passing null stores null. Subclasses read these protected
 * fields when they load the video and when they fire events.
 */
package com.startapp.android.publish.video.player;

public abstract class BaseVideoPlayer implements VideoPlayer {

    protected String videoLocation;

    protected OnPreparedListener preparedListener;
    protected OnCompletionListener completionListener;
    protected OnErrorListener errorListener;
    protected OnBufferingStartedListener bufferingStartedListener;
    protected OnBufferingFinishedListener bufferingFinishedListener;

    @Override
    public void setVideoLocation(String location) {
        videoLocation = location;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnBufferingStartedListener(OnBufferingStartedListener listener) {
        bufferingStartedListener = listener;
    }

    public void setOnBufferingFinishedListener(OnBufferingFinishedListener listener) {
        bufferingFinishedListener = listener;
    }
}
