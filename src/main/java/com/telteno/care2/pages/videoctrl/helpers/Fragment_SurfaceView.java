/*
 * Plays a network video stream in a SurfaceView with the platform MediaPlayer, following the
 * fragment lifecycle. onCreateView inflates the shared video layout and finds the surface view.
 * onActivityCreated starts the presenter and parses the stream address. onStart registers mHandler
 * with the host MenuActivity and adds a holder callback that builds the player once the surface
 * exists. The player is released by surfaceDestroyed or by StopVideo from onStop, whichever runs
 * first; both clear mMediaPlayer so the other skips it.
 */
package com.telteno.care2.pages.videoctrl.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.videoctrl.VideoCtrlContract;

public class Fragment_SurfaceView extends BaseFragment<OnFragmentInteractionListener.Base> implements VideoCtrlContract.View {

    // Debug
    private final String TAG = getClass().getSimpleName().toString();

    // extra
    public final static String EXTRA_RESULT = "com.telteno.nanoviu.pages.videoctrl.VideoSurfceView.EXTRA_RESULT";

    // propertis
    private SurfaceView mSurfaceView;
    /**
     * Set in surfaceCreated and passed to MediaPlayer.create, which draws the video onto this
     * holder's surface.
     */
    private SurfaceHolder mSurfaceViewHolder;
    /**
     * Taken from the container and later cast to MenuActivity in onStart, so this fragment must be
     * hosted in that activity.
     */
    private Context mContext;

    /**
     * Non-null only between a successful surfaceCreated and either surfaceDestroyed or StopVideo;
     * each of these nulls it after release.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Parsed only once, in onActivityCreated, so changing it later has no effect on playback.
     */
    private String mFileUrl = "rtsp://10.10.10.254:554/live";
    /**
     * Null until onActivityCreated; surfaceCreated reads it, which relies on that step running
     * before onStart.
     */
    private Uri mVideoUri;

    // presenter
    private VideoCtrlContract.Presenter mPresenter;

    public Fragment_SurfaceView() {
        // Required empty public constructor
    }

    public static Fragment_SurfaceView newInstance() {
        return new Fragment_SurfaceView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_videoctrl, container, false);
        // The container's context is read directly, so a null container would throw here.
        mContext = container.getContext();

        // Init UI Property
        initViews(layout);

        return layout;
    }

    /**
     * setPresenter must have accepted a presenter before this runs, or mPresenter.start() throws a
     * NullPointerException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init Presnter
        mPresenter.start();

        mVideoUri = Uri.parse(mFileUrl);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MenuActivity) mContext).setHandler(mHandler);
        // Playback only begins once the surface is created. StopVideo clears mSurfaceView, so a
        // restart looks the view up again and keeps the SurfaceHolder callback added before.
        if (mSurfaceView == null) {
            // getView() returns the same root as before, so this finds the same SurfaceView, whose
            // holder still carries the callback.
            initViews(getView());
        } else {
            loadVideo_SurfaceView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops and releases the player while the surface may still exist, so a later
        // surfaceDestroyed finds mMediaPlayer null.
        StopVideo();
    }

    /**
     * Ends the presenter started in onActivityCreated.
     */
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

        mSurfaceView = (SurfaceView) layout.findViewById(R.id.VideoCtrl_SurfaceView);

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

    // load Video to SurfaceView
    public void loadVideo_SurfaceView() {

        // The layout is shared by the video fragments; this shows the one view this fragment
        // drives.
        mSurfaceView.setVisibility(View.VISIBLE);

        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceViewHolder = holder;

                // create returns a player that is already prepared and bound to the holder, or
                // null on failure, in which case nothing plays and no error is shown.
                mMediaPlayer = MediaPlayer.create(mContext, mVideoUri, mSurfaceViewHolder);

                if (mMediaPlayer != null) {
                    mMediaPlayer.setLooping(true); // loop play

                    MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                            Toast.makeText(mContext, "Start Surface Player！", Toast.LENGTH_SHORT)
                                .show();
                        }
                    };
                    mMediaPlayer.setOnPreparedListener(onPrepared);
                    // create has already prepared the player, so it is started here.
                    onPrepared.onPrepared(mMediaPlayer);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // stop Player
                if (mMediaPlayer != null) {
                    // Released here because the player draws into the surface that is going away.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }

        });
    }

    // Stop Player
    private void StopVideo() {

        if (mSurfaceView != null) {
            // With the reference cleared, the next onStart looks the view up again instead of
            // calling loadVideo_SurfaceView.
            mSurfaceView = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Bound to the main looper, so messages sent by MenuActivity are handled on the UI thread,
     * where the back stack can be popped.
     */
    @SuppressLint("HandlerLeak") public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MenuActivity.MSG_RTSP_LEAVE_EVENT:
                    Log.d(TAG, "MSG_RTSP_LEAVE_EVENT");

                    // Return Last Page
                    returnLastPage();

                    break;
                default:
                    break;
            }
        }
    };
}
