package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the YouTube Android Player API's player (the library is not served). It plays
 * nothing: a cued video loads at once, has no length, and so ends as soon as it is played.
 * Listener callbacks arrive on the main thread, as the real player's do.
 */
class StandInPlayer implements YouTubePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;
    private String videoId;
    private boolean playing;

    @Override
    public void cueVideo(final String videoId) {
        pause();
        this.videoId = videoId;
        if (stateListener != null) {
            stateListener.onLoading();
            if (videoId == null || videoId.isEmpty()) {
                stateListener.onError(ErrorReason.NOT_PLAYABLE);
            } else {
                stateListener.onLoaded(videoId);
            }
        }
    }

    @Override
    public void play() {
        if (playing || videoId == null || videoId.isEmpty()) {
            return;
        }
        playing = true;
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
        // A listener may have paused it at once.
        if (!playing) {
            return;
        }
        if (stateListener != null) {
            stateListener.onVideoStarted();
        }
        // Posts the end for the next main-loop turn, whereas the real player reports onVideoEnded
        // only when playback reaches the video's end.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                playing = false;
                if (stateListener != null) {
                    stateListener.onVideoEnded();
                }
                if (playbackListener != null) {
                    playbackListener.onStopped();
                }
            }
        });
    }

    @Override
    public void pause() {
        if (playing) {
            playing = false;
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getCurrentTimeMillis() {
        return 0;
    }

    @Override
    public int getDurationMillis() {
        // Always 0 here, unlike the real player, which gives the loaded video's length.
        return 0;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }
}
