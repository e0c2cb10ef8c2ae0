package com.ixtavio.cmn.module.ui.player;

import android.view.View;

/**
 * Plays one local video file into its view.
 */
public interface VideoPlayer {

    void init();

    /**
     * 0 is silent and 1 is full volume.
     */
    void setVolume(float volume);

    View getView();

    /**
     * Starts playing the file as soon as it is prepared.
     */
    void play(String path);

    void release();

    /**
     * onStart fires once playback begins, then onComplete at the end or onError on failure.
     */
    interface Listener {

        /**
         * Playback has started, so the video now shows.
         */
        void onStart();

        void onComplete();

        /**
         * what is the player's own error code, and msg is meant for logs.
         */
        void onError(int what, String msg);
    }
}
