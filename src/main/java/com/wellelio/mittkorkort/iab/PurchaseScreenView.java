/*
 * Builds a purchase screen with an embedded YouTube player, a buy button and a try-mini-test
 * button, and reports button taps to one PurchaseScreenListener. allowPlayingVideo gates playback:
 * startVideo plays only when it is true, the onPlaying callback pauses the player when it is false
 * or the view is hidden, and setting it to false pauses a playing video. The player arrives
 * asynchronously in onInitializationSuccess, so each player call first checks youtubePlayer for
 * null and does nothing before then. The intro video is cued, not played, on a fresh
 * initialization, and cued again after a resume if playback is still at the start.
 */
package com.wellelio.mittkorkort.iab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.wellelio.mittkorkort.R;

public class PurchaseScreenView extends FrameLayout implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = PurchaseScreenView.class.getSimpleName();

    private YouTubePlayerSupportFragmentX youtubeFragment;
    private YouTubePlayer youtubePlayer;
    /**
     * Starts false, so no video plays until setAllowPlayingVideo(true) is called.
     */
    private boolean allowPlayingVideo = false;

    private Button buyNowButton;
    private Button tryMiniTestButton;

    private PurchaseScreenListener listener;

    public PurchaseScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.purchase_screen, this, true);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // findFragment returns the fragment that owns the given view, so the layout must host the
        // player fragment at purchase_screen_youtube_fragment.
        youtubeFragment = FragmentManager.findFragment(findViewById(R.id.purchase_screen_youtube_fragment));
        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
        youtubeFragment.setCustomYoutubeFragmentListener(new YouTubePlayerSupportFragmentX.CustomYoutubeFragmentListener() {
            @Override
            public void onResumeCalled() {
                // Each resume pauses the video. If the position is under 10 ms, the intro is cued
                // again. For example, resuming at 0 ms re-cues the intro, while resuming at 5000
                // ms only pauses.
                pauseVideo();
                if (youtubePlayer != null && youtubePlayer.getCurrentTimeMillis() < 10) {
                    cueIntroVideo();
                }
            }
        });

        buyNowButton = findViewById(R.id.buttonBuyNow);
        tryMiniTestButton = findViewById(R.id.buttonTryMiniTest);

        buyNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBuyClicked();
                }
            }
        });

        tryMiniTestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTryMiniTestClicked();
                }
            }
        });
    }

    private void cueIntroVideo() {
        if (youtubePlayer != null) {
            // cueVideo loads the video id from resources without starting it. Playing it takes a
            // later play call, such as startVideo.
            youtubePlayer.cueVideo(getResources().getString(R.string.PURCHASE_VIDEO_YOUTUBE_ID));
        }
    }

    /**
     * Plays the intro video, only while playing is allowed. Before the player is ready it does
     * nothing.
     */
    public void startVideo() {
        if (allowPlayingVideo && youtubePlayer != null) {
            youtubePlayer.play();
        }
    }

    /**
     * Pauses whether or not playing is allowed.
     */
    public void pauseVideo() {
        if (youtubePlayer != null) {
            youtubePlayer.pause();
        }
    }


    //MARK - IMPLEMENTATION OF YOUTUBE LISTENER

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        Log.e(TAG, "onInitializationSuccess");
        this.youtubePlayer = youTubePlayer;

        // Most callbacks here only log. onPlaying is the one that acts.
        this.youtubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                Log.e(TAG, "onPlaying");

                // Covers playback started in any way, including the player's own controls: if
                // playing is not allowed, or the view is GONE or INVISIBLE, the player is paused
                // at once.
                if (allowPlayingVideo == false || getVisibility() == GONE || getVisibility() == INVISIBLE) {
                    youtubePlayer.pause();
                }
            }

            @Override
            public void onPaused() {
                Log.e(TAG, "onPaused");
            }

            @Override
            public void onStopped() {
                Log.e(TAG, "onStopped");
            }

            @Override
            public void onBuffering(boolean isBuffering) {
                Log.e(TAG, "onBuffering");
            }

            @Override
            public void onSeekTo(int newPositionMillis) {
                Log.e(TAG, "onSeekTo " + newPositionMillis + " " + youtubePlayer.getCurrentTimeMillis() + " " + youtubePlayer.getDurationMillis());
            }
        });

        this.youtubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
                Log.e(TAG, "onLoading");
            }

            @Override
            public void onLoaded(String videoId) {
                Log.e(TAG, "onLoaded");
            }

            @Override
            public void onAdStarted() {
                Log.e(TAG, "onAdStarted");
            }

            @Override
            public void onVideoStarted() {
                Log.e(TAG, "onVideoStarted");
            }

            @Override
            public void onVideoEnded() {
                Log.e(TAG, "onVideoEnded");
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                Log.e(TAG, "onError " + errorReason.toString());
            }
        });

        // Cues the intro only when wasRestored is false. When it is true the player keeps whatever it
        // already holds.
        if (!wasRestored) {
            cueIntroVideo();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }


    //MARK - GETTERS AND SETTERS

    public void setAllowPlayingVideo(boolean allowPlayingVideo) {
        this.allowPlayingVideo = allowPlayingVideo;

        // Only a video that is playing gets paused. Setting the flag to true does not start
        // playback; that still needs startVideo.
        if (allowPlayingVideo == false && youtubePlayer != null && youtubePlayer.isPlaying()) {
            youtubePlayer.pause();
        }
    }

    public void setPurchaseButtonPrice(String price) {
        // With a price, the Buy_Now_s format string receives it. With null, the plain Buy_Now text
        // is used.
        if (price != null) {
            buyNowButton.setText(String.format(getResources().getString(R.string.Buy_Now_s), price));
        }
        else {
            buyNowButton.setText(getResources().getString(R.string.Buy_Now));
        }
    }


    //MARK - PURCHASE SCREEN VIEW LISTENER

    //Interface
    public interface PurchaseScreenListener {
        /**
         * Called from the buy button's click handler, and only when a listener is set.
         */
        void onBuyClicked();
        void onTryMiniTestClicked();
    }

    //Setter
    public void setPurchaseScreenViewListener(PurchaseScreenListener listener) {
        this.listener = listener;
    }
}
