package com.telteno.care2.pages.videoctrl.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.telteno.care2.pages.usbcam.widget.SimpleUVCCameraTextureView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * The live view: a TextureView that plays a path (the RTSP stream) through libVLC and keeps the
 * ratio given to setAspectRatio. Prepared from startPlay until onStop / onDestory.
 */
public class MyVlcVideoView extends SimpleUVCCameraTextureView {
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    private String mPath;
    private boolean mPrepared;

    public MyVlcVideoView(Context context) {
        super(context);
    }

    public MyVlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVlcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** Makes the player on first use, sets the path as its media and plays it. */
    public void startPlay() {
        if (mMediaPlayer == null) {
            ArrayList<String> options = new ArrayList<String>();
            options.add("--rtsp-tcp");
            mLibVLC = new LibVLC(getContext(), options);
            mMediaPlayer = new MediaPlayer(mLibVLC);
            IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.setVideoView(this);
            vlcVout.attachViews();
        }
        Media media = new Media(mLibVLC, Uri.parse(mPath));
        media.addOption(":network-caching=1000");
        mMediaPlayer.setMedia(media);
        // The player keeps its own reference to the media.
        media.release();
        mMediaPlayer.play();
        mPrepared = true;
    }

    /** Resumes after pause or onStop. */
    public void start() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.play();
            mPrepared = true;
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void onStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        mPrepared = false;
    }

    public void onDestory() {
        onStop();
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    public boolean isPrepare() {
        return mPrepared;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /** Null until the engine reports a track. */
    public Media.VideoTrack getVideoTrack() {
        return mMediaPlayer == null ? null : mMediaPlayer.getCurrentVideoTrack();
    }
}
