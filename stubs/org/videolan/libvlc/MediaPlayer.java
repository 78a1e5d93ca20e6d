// Stand-in for libVLC's MediaPlayer, a native media engine: it opens no connection and decodes
// nothing; it keeps the media set and the playing and recording state.
package org.videolan.libvlc;

import android.view.TextureView;

import java.util.ArrayList;

public class MediaPlayer {
    private Media mMedia;
    private boolean mPlaying;
    private String mRecordDirectory;
    private final VLCVout mVLCVout = new VLCVout();

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return mVLCVout;
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    /** Plays only with a media set. */
    public void play() {
        mPlaying = mMedia != null;
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
        mRecordDirectory = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** The engine reports a track once it has decoded a frame; this one decodes none. */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /** Records into directory while playing; null stops. No file is written by the stand-in. */
    public boolean record(String directory) {
        mRecordDirectory = mPlaying ? directory : null;
        return directory == null || mPlaying;
    }

    public boolean isRecording() {
        return mRecordDirectory != null;
    }

    public void release() {
        stop();
        mVLCVout.detachViews();
        mMedia = null;
    }

    private static class VLCVout implements IVLCVout {
        private final ArrayList<Callback> mCallbacks = new ArrayList<>();
        private TextureView mView;
        private boolean mAttached;

        @Override
        public void setVideoView(TextureView view) {
            mView = view;
        }

        @Override
        public void attachViews() {
            if (mView != null && !mAttached) {
                mAttached = true;
                for (Callback callback : mCallbacks) {
                    callback.onSurfacesCreated(this);
                }
            }
        }

        @Override
        public void detachViews() {
            if (mAttached) {
                mAttached = false;
                for (Callback callback : mCallbacks) {
                    callback.onSurfacesDestroyed(this);
                }
            }
        }

        @Override
        public void addCallback(Callback callback) {
            mCallbacks.add(callback);
        }
    }
}
