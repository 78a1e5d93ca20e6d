/*
 * Plays a network video stream into a TextureView with a MediaPlayer that is prepared
 * asynchronously, and passes that view to the presenter for snapshots. onStart registers mHandler
 * with the host MenuActivity, looks the view up again if needed and installs a texture listener.
 * When the texture becomes available, the listener wraps it in a Surface, configures the player
 * and starts it once preparation finishes. The Surface is released when the texture is destroyed,
 * and the player is stopped and released in onStop.
 */
package com.telteno.care2.pages.videoctrl.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.videoctrl.VideoCtrlContract;
import com.telteno.care2.utils.Debug;

import java.io.IOException;

public class Fragment_TextureView extends BaseFragment<OnFragmentInteractionListener.Base> implements VideoCtrlContract.View {

    // Debug
    private final String TAG = getClass().getSimpleName().toString();

    // extra
    public final static String EXTRA_RESULT = "com.telteno.nanoviu.pages.videoctrl.VideoCtrlFragment.EXTRA_RESULT";

    // properties
    private TextureView mTextureView;
    /**
     * Taken from the container and later cast to MenuActivity in onStart, so this fragment must be
     * hosted in that activity.
     */
    private Context mContext;
    /**
     * Created in onSurfaceTextureAvailable and released only in StopVideo, not when the texture is
     * destroyed.
     */
    private MediaPlayer mMediaPlayer;
    // The Surface around the texture, released when the texture is destroyed.
    private Surface mSurface;

    // Snapshot Video Handle
    private TextureView mSnapHandle;
    /**
     * Parsed once, in onActivityCreated, into mVideoUri.
     */
    private String mFileUrl = "rtsp://184.72.239.149/vod/mp4:BigBuckBunny_175k.mov";
    private Uri mVideoUri;

    // presenter
    private VideoCtrlContract.Presenter mPresenter;

    public Fragment_TextureView() {
        // Required empty public constructor
    }

    public static Fragment_TextureView newInstance() {
        return new Fragment_TextureView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_videoctrl, container, false);
        mContext = container.getContext();

        // Init UI Property
        initViews(layout);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setPresenter must have accepted a presenter before this runs, or mPresenter.start()
        // throws a NullPointerException.
        super.onActivityCreated(savedInstanceState);

        // Init Presnter
        mPresenter.start();

        mVideoUri = Uri.parse(mFileUrl);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MenuActivity) mContext).setHandler(mHandler);
        // Each start sets a new texture listener. The player is created only when the texture
        // becomes available. StopVideo clears mTextureView, so a restart looks the view up again.
        if (mTextureView == null) {
            initViews(getView());
        }
        loadVideo_TextureView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the player; the texture listener stays on the view object until the next
        // onStart replaces it.
        StopVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release Presenter
        mPresenter.destroy();
    }

    /**
     * Called from mHandler on the leave event; removes the top entry of the back stack.
     */
    public void returnLastPage() {
        getFragmentManager().popBackStack();
    }

    private void initViews(View layout) {

        mTextureView = (TextureView) layout.findViewById(R.id.VideoCtrl_TextureView);

    }

    // VideoCtrl accessors
    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        boolean isPresenter;

        // Other presenter types are refused: mPresenter stays unchanged and false is returned.
        if (presenter instanceof VideoCtrlContract.Presenter) {
            mPresenter = (VideoCtrlContract.Presenter) presenter;

            isPresenter = true;
        } else {
            isPresenter = false;
        }

        return isPresenter;
    }

    // load Video to TextureView
    public void loadVideo_TextureView() {

        mTextureView.setVisibility(View.VISIBLE);

        // A TextureView holds a single listener, so this replaces any listener set by an earlier
        // start.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

                // Wraps the texture so MediaPlayer can draw into it, and is kept in mSurface so
                // the destroy callback can release it.
                mSurface = new Surface(surfaceTexture);

                // Any setup failure is only logged; the player object may then exist without ever
                // starting.
                try {

                    // creating a MediaPlayer object
                    mMediaPlayer = new MediaPlayer();

                    // passing the source url to our MediaPlayer
                    mMediaPlayer.setDataSource(mContext, mVideoUri);

                    // Add surface to media player
                    mMediaPlayer.setSurface(mSurface);

                    // loop MediaPlayer
                    mMediaPlayer.setLooping(true);

                    // prepare for playing the video
                    mMediaPlayer.prepareAsync();

                    // start() is called only from this listener, after the asynchronous
                    // preparation has completed.
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });

                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ex) {
                    // The message goes through Debug.d, and the user sees no error.
                    Debug.d(TAG, ex.getMessage());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Only the Surface is released here; the player is left to StopVideo.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true tells TextureView to release the SurfaceTexture itself after this
                // call.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

        });

        // stup snapshot handle
        setSnapshotHandle(mTextureView);
    }

    // Stop Player
    private void StopVideo() {
        // mSnapHandle still holds the same view after this reference is cleared.
        if (mTextureView != null) {
            mTextureView = null;
        }

        if (mMediaPlayer != null) {
            // Playback is stopped before the player's resources are released.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void setSnapshotHandle(TextureView spHandle) {
        // Set on every loadVideo_TextureView call; mHandler reads it for snapshot requests.
        mSnapHandle = spHandle;
    }

    /**
     * Bound to the main looper, so the toast and the back-stack pop run on the UI thread.
     */
    @SuppressLint("HandlerLeak") public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MenuActivity.MSG_SNAPSHOT_EVENT: // snapshot request
                    // The toast is shown before the null check, so it appears even when no
                    // snapshot is taken.
                    Toast.makeText(mContext, "WIFI Snapshot", Toast.LENGTH_SHORT).show();

                    // mSnapHandle is null until loadVideo_TextureView has run, so an earlier
                    // request only shows the toast.
                    if (mSnapHandle != null) {
                        mPresenter.doSnapshot(mSnapHandle);
                    }

                    break;
                case MenuActivity.MSG_RTSP_LEAVE_EVENT:
                    // Return Last Page
                    returnLastPage();

                    break;

                default:
                    break;
            }
        }
    };
}
