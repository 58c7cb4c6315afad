/*
 * Declares what a video player must offer: transport controls, a seek target in milliseconds,
 * position and duration queries, a readiness check and release. Nested listener interfaces carry
 * asynchronous events back to the caller. ErrorInfo pairs an error category with a message and is
 * handed to the error listener.
 */
package com.startapp.android.publish.video.player;

public interface VideoPlayer {

    void start();
    void stop();
    void seekTo(int msec);
    void pause();
    void setMute(boolean mute);
    void replay();
    int getCurrentPosition();
    int getDuration();
    boolean isReady();
    void setVideoLocation(String location);
    void release();

    /**
     * UNKNOWN is the only category, so any non-null category in an ErrorInfo is UNKNOWN.
     */
    enum ErrorType {
        UNKNOWN
    }

    class ErrorInfo {
        private final ErrorType errorType;
        private final String message;

        public ErrorInfo(ErrorType errorType, String message) {
            this.errorType = errorType;
            this.message = message;
        }

        public ErrorType getErrorType() {
            return errorType;
        }

        public String getMessage() {
            return message;
        }
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnBufferingStartedListener {
        void onBufferingStarted();
    }

    interface OnBufferingFinishedListener {
        void onBufferingFinished();
    }
}
