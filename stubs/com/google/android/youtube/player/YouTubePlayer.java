package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (the library is not served): a plain
 * player that plays nothing. It reports the listener callbacks the app listens for; see
 * {@link YouTubePlayerView} for how it is started.
 */
public interface YouTubePlayer {

    /**
     * The real interface has many more methods, such as loadVideo and seekToMillis.
     */
    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** A view or fragment that can host a player. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        /**
         * The real ErrorReason has many more values; only NOT_PLAYABLE is here.
         */
        NOT_PLAYABLE
    }
}
