package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization result (the library is not
 * served). The stand-in player fails only for a missing developer key.
 */
public enum YouTubeInitializationResult {
    /**
     * The real enum has many more values.
     */
    SUCCESS, DEVELOPER_KEY_INVALID
}
