package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's base activity (the library is not served): the
 * activity that hosts a {@link YouTubePlayerView}. The stand-in player needs nothing from it.
 */
public class YouTubeBaseActivity extends Activity {
}
