/*
 * Plays a network video stream in a VideoView, which owns the MediaPlayer behind it. onStart
 * registers mHandler with the host MenuActivity and looks the view up again if StopVideo cleared
 * it. It then sets the stream URI and a prepared listener that turns on looping and starts
 * playback. onStop ends playback with stopPlayback and clears the view and player references.
 * mHandler pops the page off the back stack on the leave event.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.VideoView;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.videoctrl.VideoCtrlContract;

public class Fragment_VideoView extends BaseFragment<OnFragmentInteractionListener.Base> implements VideoCtrlContract.View {

    // Debug
    private final String TAG = getClass().getSimpleName().toString();

    // extra
    public final static String EXTRA_RESULT = "com.telteno.nanoviu.pages.videoctrl.VideoCtrlFragment.EXTRA_RESULT";

    // properties
    private VideoView mVideoView;
    /**
     * The container's context is later cast to MenuActivity in onStart, so this fragment must be
     * hosted in that activity.
     */
    private Context mContext;
    /**
     * The player is handed over by the VideoView in onPrepared and is only held so looping can be
     * set and playback started.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Parsed once, in onActivityCreated, into mVideoUri.
     */
    private String mFileUrl = "rtsp://184.72.239.149/vod/mp4:BigBuckBunny_175k.mov";
    private Uri mVideoUri;

    // presenter
    private VideoCtrlContract.Presenter mPresenter;

    public Fragment_VideoView() {
        // Required empty public constructor
    }

    public static Fragment_VideoView newInstance() {
        return new Fragment_VideoView();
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
        // StopVideo clears mVideoView, so a restart looks the view up again.
        if (mVideoView == null) {
            initViews(getView());
        }
        loadVideo_VideoView();
    }

    @Override
    public void onStop() {
        super.onStop();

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

        mVideoView = (VideoView) layout.findViewById(R.id.VideoCtrl_VideoView);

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

    // load Video to VideoView
    public void loadVideo_VideoView() {

        mVideoView.setVisibility(View.VISIBLE);

        // Setting the URI begins opening the stream; playback waits for the onPrepared callback
        // below.
        mVideoView.setVideoURI(mVideoUri);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so StopVideo can clear it when playback ends.
                mMediaPlayer = mp;
                mMediaPlayer.setLooping(true); // loop play
                mMediaPlayer.start();
                Toast.makeText(mContext, "Start Video Player！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Stop Player
    private void StopVideo() {

        // When the view exists, stopPlayback ends playback and mMediaPlayer is cleared, so the
        // block below is skipped. That block runs only if the view is already null while a player
        // reference remains.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            // stopPlayback() already released the VideoView's own player
            mMediaPlayer = null;
            mVideoView = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Bound to the main looper, so the back-stack pop runs on the UI thread.
     */
    @SuppressLint("HandlerLeak") public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
