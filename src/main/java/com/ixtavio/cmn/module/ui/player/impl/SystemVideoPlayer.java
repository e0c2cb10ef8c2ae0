/*
 * Builds a MediaPlayer and a SurfaceView together in init, which must run before any other call
 * because every method uses them. play sets the file and prepares it asynchronously; onPrepared
 * then starts playback and reports onStart, while completion and errors go on to the single
 * Listener given at construction. The surface is handed to the player once it is created; size
 * changes and destruction of the surface are ignored.
 */
package com.ixtavio.cmn.module.ui.player.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.cmn.module.ui.player.VideoPlayer;

/**
 * VideoPlayer on the platform MediaPlayer, drawing into a SurfaceView.
 */
public class SystemVideoPlayer implements VideoPlayer, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Context context;
    private final Listener listener;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;

    public SystemVideoPlayer(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void play(String path) {
        try {
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once; playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LoganLog.error("SystemVideoPlayer", "play " + path, e);
            // A failure to set or prepare the source reaches the listener as code 1, with the path
            // in the message.
            listener.onError(1, "cannot play " + path);
        }
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        listener.onStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onError(what, "what=" + what + ",extra=" + extra);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Video frames can show only after this; until the surface exists the player has no
        // display.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
