package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for an androidx fragment holding the YouTube player (the player library is not
 * served). It hosts a {@link YouTubePlayerView} and tells its listener when it resumes.
 */
public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    public interface CustomYoutubeFragmentListener {
        void onResumeCalled();
    }

    private YouTubePlayerView playerView;
    private CustomYoutubeFragmentListener customListener;
    private String pendingKey;
    private YouTubePlayer.OnInitializedListener pendingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new YouTubePlayerView(inflater.getContext());
        if (pendingListener != null) {
            playerView.initialize(this, pendingKey, pendingListener);
            pendingListener = null;
        }
        return playerView;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (playerView != null) {
            playerView.initialize(this, developerKey, listener);
        } else {
            pendingKey = developerKey;
            pendingListener = listener;
        }
    }

    public void setCustomYoutubeFragmentListener(CustomYoutubeFragmentListener listener) {
        customListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (customListener != null) {
            customListener.onResumeCalled();
        }
    }
}
