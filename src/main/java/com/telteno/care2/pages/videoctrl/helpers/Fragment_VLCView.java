/*
 * Plays a network video stream through libVLC into a TextureView, and handles snapshot and capture
 * messages from the host MenuActivity. onStart registers mHandler and installs a texture listener.
 * When the texture becomes available, the listener builds a LibVLC instance with global options
 * and a player whose video output is attached to the view. It then creates a Media with per-stream
 * caching options and starts playback. onStop releases LibVLC and the player and clears both, so
 * the next texture callback builds new ones. The capture toggle only flips mCaptureState and shows
 * a toast.
 */
package com.telteno.care2.pages.videoctrl.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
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

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class Fragment_VLCView extends BaseFragment<OnFragmentInteractionListener.Base> implements VideoCtrlContract.View {

    // Debug
    private final String TAG = getClass().getSimpleName().toString();

    // extra
    public final static String EXTRA_RESULT = "com.telteno.nanoviu.pages.videoctrl.VideoCtrlFragment.EXTRA_RESULT";

    // Common Properties
    private Context mContext;
    /**
     * Found in onCreateView and never cleared, so every later onStart reuses it without a new
     * lookup.
     */
    private TextureView mVLCView;
    /**
     * Non-null from onSurfaceTextureAvailable until StopVideo, which checks it to decide whether
     * anything needs releasing.
     */
    private MediaPlayer mMeidaPlayer;

    ////////////////////////////////////////////////////////
    //
    // Snapshot Properties
    //
    ///////////////////////////////////////////////////////
    private TextureView mSnapHandle; // save Snapshot handle
    /**
     * Parsed once, in onActivityCreated, into mVideoUri.
     */
    private String mFileUrl = "rtsp://10.10.10.254:554/live";
    private Uri mVideoUri;

    // presenter
    private VideoCtrlContract.Presenter mPresenter;

    ////////////////////////////////////////////////////////
    //
    // Recorder Properties
    //
    ///////////////////////////////////////////////////////
    private int mCaptureState = 0; // CAPTURE_STOP

    // Construct Function
    public Fragment_VLCView() {
        // Required empty public constructor
    }

    public static Fragment_VLCView newInstance() {
        return new Fragment_VLCView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_videoctrl, container, false);
        // The container's context is later cast to MenuActivity in onStart, so this fragment must
        // be hosted in that activity.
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
        // Each start installs a new texture listener on the same view.
        loadVideo_VLCSurfaceView();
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

        mVLCView = (TextureView) layout.findViewById(R.id.VideoCtrl_VLCView);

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

    // load Video to VLCView
    public void loadVideo_VLCSurfaceView() {

        mVLCView.setVisibility(View.VISIBLE);

        mVLCView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

                // VLC Options Modify
                ArrayList<String> options = new ArrayList<String>();
                // Options given to LibVLC apply to the whole instance; options for this stream
                // alone are added to the Media below.
                options.add("--aout=opensles");
                options.add("--audio-time-stretch"); // time stretching
                options.add("-vvv"); // verbosity

                options.add("--rtsp-tcp");
                options.add("--http-reconnect");
                options.add("--no-skip-frames");
                options.add("--no-drop-late-frames");
                options.add("--no-skip-frames");

                // A new LibVLC is built on each texture-available callback, and StopVideo releases
                // it. The player and the Media are both built from it.
                mLibVLC = new LibVLC(mContext, options);

                mMeidaPlayer = new org.videolan.libvlc.MediaPlayer(mLibVLC);

                // The video output must have the view set before attachViews binds the output to
                // it.
                final IVLCVout vlcVout = mMeidaPlayer.getVLCVout();

                vlcVout.setVideoView(mVLCView);
                // The views are attached before play(), so decoded frames have a surface to go to.
                vlcVout.attachViews();

                Media media = new Media(mLibVLC, mVideoUri);
                // Colon-prefixed options apply only to this Media. Network, file, live and mux
                // caching all use the same 1000 ms.
                media.addOption(":network-caching=" + 1000); // 1000ms
                media.addOption(":file-caching=" + 1000);
                media.addOption(":live-caching=" + 1000);
                media.addOption(":sout-mux-caching=" + 1000);
                media.addOption(":codec=mediacodec,iomx,all");
                mMeidaPlayer.setMedia(media);
                // The player keeps its own reference to the media.
                media.release();
                // Playback starts right after setMedia, and no prepared callback is used.
                mMeidaPlayer.play();

                Toast.makeText(mContext, "Start VLC Player！", Toast.LENGTH_SHORT).show();

                // Both callback methods are empty, so registering this callback does not change
                // playback.
                mMeidaPlayer.getVLCVout().addCallback(new IVLCVout.Callback() {

                    @Override
                    public void onSurfacesCreated(IVLCVout ivlcVout) {
                    }

                    @Override
                    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
                    }
                });

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false means TextureView does not release the SurfaceTexture itself
                // when it is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

        });

        // stup snapshot handle
        setSnapshotHandle(mVLCView);
    }

    // Stop Player
    private void StopVideo() {

        // If the texture never became available, neither the player nor mLibVLC exists, and
        // nothing is released.
        if (mMeidaPlayer != null) {

            if (mLibVLC != null) {
                mLibVLC.release();
                mLibVLC = null;
            }

            mMeidaPlayer.stop();
            // Reverses attachViews before the player is released.
            mMeidaPlayer.getVLCVout().detachViews();
            mMeidaPlayer.release();
            // Cleared so a later onSurfaceTextureAvailable creates a new player.
            mMeidaPlayer = null;
        }

    }

    // Setup Snap shot Handle
    private void setSnapshotHandle(TextureView spHandle) {
        // Set on every loadVideo_VLCSurfaceView call; mHandler reads it for snapshot requests.
        mSnapHandle = spHandle;
    }

    /**
     * Bound to the main looper, so toasts, the back-stack pop and presenter calls run on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak") public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MenuActivity.MSG_RTSP_LEAVE_EVENT:
                    // Return Last Page
                    returnLastPage();

                    break;
                case MenuActivity.MSG_SNAPSHOT_EVENT: // snapshot request
                    Toast.makeText(mContext, "WIFI Snapshot", Toast.LENGTH_SHORT).show();

                    // mSnapHandle is null until loadVideo_VLCSurfaceView has run, so an earlier
                    // request only shows the toast.
                    if (mSnapHandle != null) {
                        mPresenter.doSnapshot(mSnapHandle);
                    }

                    break;
                // Each message flips the state. From CAPTURE_STOP (0) it becomes CAPTURE_RUNNING
                // (2) with a start toast. Any other value goes back to 0 with a stop toast.
                case MenuActivity.MSG_START_CAPTURE__EVENT: // recorder start / stop

                    if (mCaptureState == CAPTURE_STOP) {
                        mCaptureState = CAPTURE_RUNNING;
                        Toast.makeText(mContext, "WIFI Start Capture", Toast.LENGTH_SHORT).show();
                    } else {
                        mCaptureState = CAPTURE_STOP;
                        Toast.makeText(mContext, "WIFI Stop Capture", Toast.LENGTH_SHORT).show();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    // VLC Lib
    private LibVLC mLibVLC = null;
    /**
     * Values for mCaptureState, which starts at 0, the same as CAPTURE_STOP.
     */
    private final int CAPTURE_STOP = 0;
    private final int CAPTURE_PREPARE = 1;
    private final int CAPTURE_RUNNING = 2;
}
