/*
 * Plays the video linked by a theory event and reports the event as done to the server. onCreate
 * parses the event from the "theoryEventData" extra, pulls a video id out of the resource link for
 * the current language, wires the back and done buttons, and starts player initialization.
 * onInitializationSuccess then keeps the player, logs its events and cues the video. Leaving by
 * the back button or back key marks the event completed only if the video ended or more than 90
 * percent was played, while the done button always marks it. Completion shows a wait dialog and
 * then finishes the activity whether the request succeeds or fails.
 */
package com.wellelio.mittkorkort.academy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;

import com.android.volley.VolleyError;
import app.util.DensityUtils;
import app.network.ApiClient;
import ui.BaseActivity;
import app.util.DialogUtils;
import app.util.JsonUtils;

public class WatchVideoActivity extends BaseActivity {

    private static final String TAG = "WatchVideoActivity";
    private YouTubePlayerView playerView;
    private YouTubePlayer player;

    /**
     * Parsed from the intent in onCreate; its id is sent when marking completion.
     */
    private theoryEvent event;
    private String videoId;

    private Handler handler;

    private ImageView backButton;
    private ImageView doneButton;
    /**
     * Set by the player's end callback and never cleared, so a video that reached its end stays
     * counted even after seeking back.
     */
    private boolean videoEnded;
    /**
     * Non-null only while a wait dialog is showing; showProgress and hideProgress use it to avoid
     * showing duplicates.
     */
    private Dialog progressDialog;

    /**
     * Both outcomes close the screen, so a failed request still lets the user leave, and no error
     * is shown.
     */
    private void markCompleted()
    {
        showProgress();
        ApiClient.getInstance().fulfillTheoryEvent(event.id(), new ApiClient.ResponseCallback<theoryEvent>() {
            @Override
            public void onError(VolleyError error, String message) {
                hideProgress();
                finish();
            }

            @Override
            public void onSuccess(theoryEvent theoryEvent) {

                hideProgress();
                finish();
            }
        });
    }

    // The video counts as watched once more than 90 percent has been played
    private boolean isVideoNearlyFinished()
    {
        if (player != null) {
            float position = (float) player.getCurrentTimeMillis();
            float duration = (float) player.getDurationMillis();
            // Example: 55,000 of 60,000 ms gives about 0.917, which counts as nearly finished. A
            // duration and position both of 0 give NaN, which returns false.
            float progress = position / duration;

            return (progress > 0.9);
        }

        return false;
    }

    private void handleBack()
    {
        // Before the player is ready, isVideoNearlyFinished returns false, so leaving early only
        // finishes.
        if (videoEnded || isVideoNearlyFinished()) {
            markCompleted();
        }
        else
        {
            finish();
        }
    }

    private void showProgress()
    {
        // A second call while the dialog is up reuses it instead of stacking another.
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(this, "", getResources().getString(R.string.Please_wait___), false);
        }
    }

    private void hideProgress()
    {
        // Dismissal waits 300 ms on the handler made in onCreate, so that handler must exist
        // before any call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        setContentView(R.layout.activity_watch_video);

        String json = getIntent().getStringExtra("theoryEventData");
        event = JsonUtils.fromJson(json, theoryEvent.class);

        String language = DensityUtils.getLanguage();


        // The link is taken from the event's action resource for the current language.
        String url = event.action().resource().getResourceData(language).content;


        // The video id is the "v" parameter's value, or else the last path part
        try {
            // "watch?v=ID&t=10" splits on "v=" to give "ID&t=10", cut at '&' to "ID". A link with
            // no "v" parameter falls back to the path before any '?', so "host/ID?t=10" gives "ID".
            String[] parts = url.split("[?&]v=");
            if (parts.length <= 1) {
                parts = url.split("\\?")[0].split("/");
            }

            videoId = parts[parts.length - 1].split("&")[0];
        }
        catch (Exception ex)
        {

        }

        // videoId stays null when the parsing above threw, for example on a null link. The error
        // dialog then closes the screen once it is dismissed, while the rest of onCreate still
        // runs.
        if (videoId == null)
        {
            Dialog dialog = DialogUtils.showMessage(this, getString(R.string.error_video_content));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }



        backButton = findViewById(R.id.imageViewBack);
        doneButton = findViewById(R.id.imageViewDone);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks completion however much of the video was watched.
                markCompleted();
            }
        });


        playerView = findViewById(R.id.youtube_view);

        // The activity is passed as the initialization listener, so onInitializationSuccess below
        // receives the player.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Returns the same player view that onCreate initializes.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;

        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                Log.e(TAG, "onPlaying");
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
                Log.e(TAG, "onSeekTo " + newPositionMillis + " " + player.getCurrentTimeMillis() + " " + player.getDurationMillis());

            }
        });

        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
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
                videoEnded = true;
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                Log.e(TAG, "onError");
            }
        });


        // A restored player keeps its own video and position. Otherwise the video is cued, which
        // loads it without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same completion rule as the on-screen back button.
        handleBack();
    }

    @Override
    protected void onDestroy() {
        // A dismissal that hideProgress posted may not have run yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
