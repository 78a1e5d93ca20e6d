/*
 * Shows a live stream in a VLC-based view, and records or snapshots it on request from the host
 * MenuActivity. onActivityCreated starts the presenter, gives the activity mHandler, and sets the
 * stream path and a 4:3 ratio before playing. Messages on that handler start and stop recording
 * into the current user's folder, take a snapshot through the presenter, stop the stream, or
 * reload the page by detaching and reattaching the fragment. The lifecycle callbacks restart the
 * view on resume and call StopRecord on pause, stop and destroy.
 */
package com.telteno.care2.pages.videoctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.constants.Page;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.videoctrl.widget.MyVlcVideoView;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.Debug;

import org.videolan.vlc.RecordEvent;

public class VideoCtrlFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements VideoCtrlContract.View {
    public static final String EXTRA_RESULT = "com.telteno.care2.pages.videoctrl.VideoCtrlFragment.EXTRA_RESULT";
    private final String TAG = getClass().getSimpleName().toString();
    private Context mContext;
    private VideoCtrlContract.Presenter mPresenter;
    private MyVlcVideoView mVlcVideoView;
    private ImageView mVlcVideoViewMask;

    /**
     * One recorder is reused for every start and stop pair, and it is also passed to the presenter
     * for snapshots.
     */
    private RecordEvent recordEvent = new RecordEvent();

    private FileDataManager mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();
    //URL
    private static final String mUrlPath = "rtsp://10.10.10.254:554/live";

    /**
     * When true, getUrl returns the fixed RTSP address directly; when false, the address is passed
     * through the application's proxy and the proxied URL is returned.
     */
    public static boolean testNetWork = true;
    public static String getUrl(Context context){
        if(testNetWork){
            return mUrlPath;
        }else {
            return MyApplication.getProxy(context).getProxyUrl(mUrlPath,true);
        }
    }

    public static VideoCtrlFragment newInstance() {
        return new VideoCtrlFragment();
    }

    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        boolean ret = false;
        // Only presenters for this page are accepted; for any other presenter, false is returned
        // and mPresenter keeps its old value.
        if (presenter instanceof VideoCtrlContract.Presenter) {
            mPresenter = (VideoCtrlContract.Presenter) presenter;
            ret = true;
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_videoctrl_vlc2, container, false);
        // This context is cast to MenuActivity in onActivityCreated, so this fragment expects that
        // activity as its host.
        mContext = container.getContext();
        initViews(layout);
        initListeners();

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPresenter must be set before this point; start reads this fragment's context through
        // the view interface.
        mPresenter.start();

        ((MenuActivity) mContext).setHandler(mHandler);

        // Runs after onCreateView has found the VLC view, so mVlcVideoView is set when the path
        // and ratio are applied.
        initPlayConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.d(TAG, "VideoControl Start");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mVlcVideoView != null) {
            // Restarts the stream each time the page returns to the foreground, pairing with the
            // pause in onPause.
            mVlcVideoView.start();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // StopRecord runs before the view is paused; it acts only when the view exists and reports
        // that it is prepared.
        StopRecord();

        if (mVlcVideoView != null) {
            mVlcVideoView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.d(TAG, "VideoControl Stop");
        StopRecord();

        if (mVlcVideoView != null) {
            mVlcVideoView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.d(TAG, "VideoControl Destroy");
        StopRecord();

        if (mVlcVideoView != null) {
            // The view is released and then cleared, so the null checks in the record helpers and
            // in the leave message skip it afterwards.
            mVlcVideoView.onDestory();
        }

        mVlcVideoView = null;
        // destroy is called without a check, so mPresenter must have been set.
        mPresenter.destroy();
    }


    public void returnLastPage() {
        if (mVlcVideoView != null) {
            // The view is released and cleared before the pop, so a later onDestroy finds it null
            // and skips a second release.
            mVlcVideoView.onDestory();
        }
        mVlcVideoView = null;
        getFragmentManager().popBackStack();
    }

    public void returnUSBPage() {
        Page page = Page.USBCAMERA;
        // Switches to the USB camera page through the interaction listener, passing false as its
        // flag.
        getInteractionListener().switchFragment(page, false);
    }

    /**
     * Main-looper handler given to MenuActivity; each message code maps to one recording or
     * playback action, and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MenuActivity.MSG_START_CAPTURE__EVENT:
                    Debug.d(TAG, "Wifi Start Capture");
                    StartRecord();
                    break;
                case MenuActivity.MSG_STOP_CAPTURE__EVENT:
                    Debug.d(TAG, "Wifi Stop Capture");
                    StopRecord();
                    break;
                case MenuActivity.MSG_SNAPSHOT_EVENT:
                    Debug.d(TAG, "Wifi Snapshot");
                    // The current view and recorder are passed on, and the presenter decides
                    // whether a frame can be saved.
                    mPresenter.doSnapshot2(mVlcVideoView, recordEvent);
                    break;

                case MenuActivity.MSG_RTSP_LEAVE_EVENT:
                    Debug.d(TAG, "MSG_RTSP_LEAVE_EVENT");
                    StopRecord();
                    // Leaving the stream stops any recording first and then stops the view without
                    // releasing it.
                    if (mVlcVideoView != null) {
                        mVlcVideoView.onStop();
                    }
                    break;

                case MenuActivity.MSG_RTSP_ENTER_EVENT:
                    // On re-entry, a short toast shows the event name and the page is reloaded so
                    // that the stream is set up again.
                    Toast.makeText(mContext, "MSG_RTSP_ENTER_EVENT", Toast.LENGTH_SHORT).show();
                    //Reset Page
                    AutoReloadPage();
                    break;

                default:
                    break;
            }
        }
    };

    private void initViews(View layout) {
        mVlcVideoView = (MyVlcVideoView) layout.findViewById(R.id.VideCtrl_VlcVideoView);
        mVlcVideoViewMask = (ImageView) layout.findViewById(R.id.VideoCtrl_VlcVideoViewMask);
        // Raises the mask image above the video view so that it draws on top.
        mVlcVideoViewMask.bringToFront();

    }

    private void initListeners() {

    }

    /**
     * Records into the current user's folder from FileDataManager; nothing starts until the VLC
     * view reports it is prepared, so a start message that arrives earlier is dropped.
     */
    private void StartRecord() {
        String userAccount = UserAccountManager.getCurrentUser(mContext);
        String directory = mFileDataManagerHandler.getPathByUser(userAccount);
        Debug.d(TAG, "Record Path:" + directory);

        if (mVlcVideoView != null && mVlcVideoView.isPrepare()) {
            recordEvent.startRecord(mVlcVideoView.getMediaPlayer(), directory);
        }
    }

    private void StopRecord() {
        // Called from several lifecycle steps and messages; it acts only while the view exists and
        // is prepared.
        if (mVlcVideoView != null && mVlcVideoView.isPrepare()) {
            recordEvent.stopRecord(mVlcVideoView.getMediaPlayer());
        }
    }


    private void initPlayConfig() {
        // The path must be set before startPlay; getUrl picks the direct or the proxied address
        // according to testNetWork.
        mVlcVideoView.setPath(getUrl(mContext));
        mVlcVideoView.setAspectRatio(4f / 3f);
        mVlcVideoView.startPlay();
    }

    /**
     * 消息发生时重载页面
     */
    private void AutoReloadPage() {
        // Detaching and reattaching in one transaction destroys and recreates this fragment's
        // view, so onCreateView runs again on the same fragment instance.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this).attach(this).commit();
    }


}
