/*
 * Gives video screens a shared failure path. Subclasses supply the player provider and, as
 * implementers of OnInitializedListener, their own success handling, while any initialization
 * failure shows the error_video_content message.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.wellelio.mittkorkort.R;

import app.util.DialogUtils;

/**
 * Base of the screens that play a video: the player's host activity and the listener of its
 * initialization. A player that fails to start shows the video error and closes the screen.
 */
public abstract class BaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * The view or fragment that holds this screen's player.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Dialog dialog = DialogUtils.showMessage(this, getString(R.string.error_video_content));
        // The screen closes only once the message is dismissed, so the user reads it before the
        // activity finishes; the failure result itself is not inspected.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }
}
