/*
 * Holds four static MediaPlayers, one for each AnswerSound, shared by all callers. initSounds
 * releases any existing players and builds new ones from bundled mp3 assets; destroy releases them
 * and sets them to null. playSound picks the player for a sound and restarts its clip from the
 * beginning. The field initialisers create players with no data source. Calling playSound before
 * initSounds therefore fails inside its try block, and the error is only printed.
 */
package com.wellelio.mittkorkort.practice;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AnswersMediaPlayer {

    private static MediaPlayer correctPlayer = new MediaPlayer();
    private static MediaPlayer wrongPlayer = new MediaPlayer();
    private static MediaPlayer learnedPlayer = new MediaPlayer();
    private static MediaPlayer masteredPlayer = new MediaPlayer();

    /**
     * Stops (if playing), releases and nulls each player. After this, playSound does nothing and
     * repeated calls are no-ops until initSounds creates new players.
     */
    public static void destroy() {
        if (AnswersMediaPlayer.correctPlayer != null) {
            if (AnswersMediaPlayer.correctPlayer.isPlaying()) {
                AnswersMediaPlayer.correctPlayer.stop();
            }
            AnswersMediaPlayer.correctPlayer.release();
            AnswersMediaPlayer.correctPlayer = null;
        }

        if (AnswersMediaPlayer.wrongPlayer != null) {
            if (AnswersMediaPlayer.wrongPlayer.isPlaying()) {
                AnswersMediaPlayer.wrongPlayer.stop();
            }
            AnswersMediaPlayer.wrongPlayer.release();
            AnswersMediaPlayer.wrongPlayer = null;
        }

        if (AnswersMediaPlayer.learnedPlayer != null) {
            if (AnswersMediaPlayer.learnedPlayer.isPlaying()) {
                AnswersMediaPlayer.learnedPlayer.stop();
            }
            AnswersMediaPlayer.learnedPlayer.release();
            AnswersMediaPlayer.learnedPlayer = null;
        }

        if (AnswersMediaPlayer.masteredPlayer != null) {
            if (AnswersMediaPlayer.masteredPlayer.isPlaying()) {
                AnswersMediaPlayer.masteredPlayer.stop();
            }
            AnswersMediaPlayer.masteredPlayer.release();
            AnswersMediaPlayer.masteredPlayer = null;
        }
    }

    /**
     * Releases the players there are, then prepares new ones synchronously from their assets.
     * Failures are printed, not thrown, and a failure leaves that player and every later one
     * unprepared.
     */
    public static void initSounds(AssetManager assetManager) {
        // Releasing first keeps the old native players from staying alive once their fields are
        // overwritten.
        destroy();
        try {
            AnswersMediaPlayer.correctPlayer = new MediaPlayer();
            AnswersMediaPlayer.wrongPlayer = new MediaPlayer();
            AnswersMediaPlayer.learnedPlayer = new MediaPlayer();
            AnswersMediaPlayer.masteredPlayer = new MediaPlayer();

            // Assets sit inside the packaged file, so the descriptor covers that whole file. The
            // start offset and length pick out this one clip.
            AssetFileDescriptor correctDescriptor = assetManager.openFd("sounds/correct.mp3");
            AnswersMediaPlayer.correctPlayer.setDataSource(correctDescriptor.getFileDescriptor(), correctDescriptor.getStartOffset(), correctDescriptor.getLength());
            AnswersMediaPlayer.correctPlayer.prepare();
            // The descriptor belongs to the caller and can be closed once setDataSource has
            // returned; the player keeps its own access.
            correctDescriptor.close();

            AssetFileDescriptor wrongDescriptor = assetManager.openFd("sounds/incorrect.mp3");
            AnswersMediaPlayer.wrongPlayer.setDataSource(wrongDescriptor.getFileDescriptor(), wrongDescriptor.getStartOffset(), wrongDescriptor.getLength());
            AnswersMediaPlayer.wrongPlayer.prepare();
            wrongDescriptor.close();

            AssetFileDescriptor learnedDescriptor = assetManager.openFd("sounds/learned.mp3");
            AnswersMediaPlayer.learnedPlayer.setDataSource(learnedDescriptor.getFileDescriptor(), learnedDescriptor.getStartOffset(), learnedDescriptor.getLength());
            AnswersMediaPlayer.learnedPlayer.prepare();
            learnedDescriptor.close();

            AssetFileDescriptor masteredDescriptor = assetManager.openFd("sounds/mastered.mp3");
            AnswersMediaPlayer.masteredPlayer.setDataSource(masteredDescriptor.getFileDescriptor(), masteredDescriptor.getStartOffset(), masteredDescriptor.getLength());
            AnswersMediaPlayer.masteredPlayer.prepare();
            masteredDescriptor.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread, and prepare is synchronous, so each call waits until the clip is
     * reloaded.
     */
    public static void playSound(AnswerSound answerSound) {
        MediaPlayer mediaPlayer = null;

        switch (answerSound) {
            case CORRECT:
                mediaPlayer = AnswersMediaPlayer.correctPlayer;
                break;
            case WRONG:
                mediaPlayer = AnswersMediaPlayer.wrongPlayer;
                break;
            case LEARNED:
                mediaPlayer = AnswersMediaPlayer.learnedPlayer;
                break;
            case MASTERED:
                mediaPlayer = AnswersMediaPlayer.masteredPlayer;
                break;
        }

        // The player is null after destroy, and nothing is played then.
        if (mediaPlayer != null) {
            try {
                // stop puts the player in the stopped state, which needs prepare before start. The
                // sequence therefore rewinds the clip, so a quick replay starts from the beginning
                // instead of carrying on. Any state error is caught and printed.
                mediaPlayer.stop();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each value maps to exactly one of the four players in playSound.
     */
    public enum AnswerSound {
        CORRECT, WRONG, LEARNED, MASTERED
    }
}
