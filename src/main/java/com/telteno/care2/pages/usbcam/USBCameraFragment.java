/*
 * Shows a live preview from a USB UVC camera, records it to an MP4 file and takes snapshots from
 * the latest frame. USBMonitor callbacks open and configure the camera and attach it to the
 * texture view's surface, while commands from MenuActivity arrive on mHandler and start or stop
 * recording, take a snapshot or switch page. Recording runs through a SurfaceEncoder whose
 * listener starts the camera's capture into the encoder's input surface once it is prepared, and
 * each texture update tells the encoder a frame is ready. mSync guards mUVCCamera across USB
 * callbacks, encoder callbacks and lifecycle methods, and setPresenter must be called before
 * onActivityCreated, which calls the presenter's start.
 */
package com.telteno.care2.pages.usbcam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.constants.Page;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.usbcam.helpers.Encoder;
import com.telteno.care2.pages.usbcam.helpers.SurfaceEncoder;
import com.telteno.care2.pages.usbcam.widget.SimpleUVCCameraTextureView;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.Debug;
import com.telteno.care2.utils.MyDateUtils;
import com.serenegiant.dialog.MessageDialogFragment;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.utils.PermissionCheck;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The presenter received through setPresenter gets snapshot requests and device presence changes
 * from this view.
 */
public class USBCameraFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements USBCameraContract.View {
    public static final String EXTRA_RESULT = "com.telteno.care2.pages.usbcam.USBCameraFragment.EXTRA_RESULT";
    private final String TAG = getClass().getSimpleName().toString();
    private USBCameraContract.Presenter mPresenter;
    private Context mContext;
    protected static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 0x12345;

    /**
     * Starts at 0, which matches neither state constant, so every check against CAPTURE_RUNNING
     * treats a new fragment as not recording.
     */
    private int mCaptureState = 0;
    private final int CAPTURE_STOP = 0x8d61c;            //停止录像
    private final int CAPTURE_RUNNING = 0x8d680;         //录像中

    private USBMonitor mUSBMonitor;
    private Encoder.EncodeListener mEncodeListener;
    private USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener;
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;
    private UVCCamera mUVCCamera;
    private SimpleUVCCameraTextureView mUVCCameraView;
    private Encoder mEncoder;
    private Surface mPreviewSurface;
    /**
     * Lock guarding reads and replacements of mUVCCamera, which USB monitor callbacks, encoder
     * callbacks and lifecycle methods all touch.
     */
    private final Object mSync = new Object();
    private FileDataManager mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();         //檔案管理者

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stop capture stops a running capture; anything else it ignores.
                case MenuActivity.MSG_STOP_CAPTURE__EVENT:
                    if (mCaptureState != CAPTURE_RUNNING)
                        break;
                // Each start capture message toggles recording. Without write permission a dialog is
                // shown and the state stays unchanged.
                case MenuActivity.MSG_START_CAPTURE__EVENT:
                    if (checkPermissionWriteExternalStorage()) {
                        if (mCaptureState != CAPTURE_RUNNING) {
                            // The state is set before startCapture so that its IOException path
                            // can put it back to CAPTURE_STOP; the encoder listener sets it again
                            // once the encoder is prepared.
                            mCaptureState = CAPTURE_RUNNING;
                            Debug.i(TAG,"USB Start Capture");
                            startCapture();
                        } else {
                            mCaptureState = CAPTURE_STOP;
                            Debug.i(TAG,"USB Stop Capture");
                            stopCapture();
                        }
                    }
                    break;
                case MenuActivity.MSG_SNAPSHOT_EVENT:
                    // Passes the shared previewBitmap itself, which holds frame pixels only after
                    // a capture has installed the frame callback in onPreapared.
                    mPresenter.doSnapshot(previewBitmap);
                    break;
                case MenuActivity.MSG_RTSP_ENTER_EVENT:
                    Debug.i(TAG,"Streaiming Enter");
                    showVideoCtrl();
                    break;
            }
        }
    };

    public USBCameraFragment() {
        // Required empty public constructor
    }

    public static USBCameraFragment newInstance() {
        return new USBCameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_camera2, container, false);
        // This Context is later cast to MenuActivity, so the fragment must be hosted by that
        // activity.
        mContext = container.getContext();
        initViews(ret);
        // setListeners uses mUVCCameraView, so initViews has to run first.
        setListeners();
        return ret;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter's start reads this view's Context, which onCreateView has already set by
        // this point.
        mPresenter.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MenuActivity)mContext).setHandler(mHandler);
        ((MenuActivity)mContext).setUSBMoniton(mUSBMonitor);
        ((MenuActivity)mContext).setUSBMoniton(mUSBMonitor);
        // The monitor is registered on each start and unregistered in onStop; a camera kept from
        // an earlier visit resumes its preview here.
        synchronized (mSync) {
            if (mUSBMonitor != null) {
                mUSBMonitor.register();
            }
            if (mUVCCamera != null) {
                mUVCCamera.startPreview();
            }
        }
    }

    @Override
    public void onStop() {
        synchronized (mSync) {
            if (mUVCCamera != null) {
                // Any recording is ended before the preview stops, so leaving the foreground also
                // stops capture.
                stopCapture();
                mUVCCamera.stopPreview();
            }
            mUSBMonitor.unregister();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera is destroyed before the monitor, and both references are nulled under the
        // lock so later null checks skip them.
        synchronized (mSync) {
            if (mUVCCamera != null) {
                mUVCCamera.destroy();
                mUVCCamera = null;
            }
            if (mUSBMonitor != null) {
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }
        }
        mUVCCameraView = null;
        mPresenter.destroy();
        ((MenuActivity)mContext).setHandler(null);
    }

    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        if (presenter instanceof USBCameraContract.Presenter) {
            this.mPresenter = (USBCameraContract.Presenter) presenter;
            return true;
        }
        return false;
    }

    private void initViews(View v) {
        mUVCCameraView = (SimpleUVCCameraTextureView) v.findViewById(R.id.USBCam2_UVCCameraView);
        // 640 / 480 gives about 1.333, matching the 640x480 preview size chosen in onConnect.
        mUVCCameraView.setAspectRatio(640.0f / 480.0f);
    }

    private void setListeners() {
        mEncodeListener = new Encoder.EncodeListener() {
            @Override
            public void onPreapared(Encoder encoder) {
                synchronized (mSync) {
                    if (mUVCCamera != null) {
                        mUVCCamera.startCapture(((SurfaceEncoder) encoder).getInputSurface());
                        mUVCCamera.setFrameCallback(mIFrameCallback, UVCCamera.PIXEL_FORMAT_RGB565);
                    }
                }
                mCaptureState = CAPTURE_RUNNING;
            }

            @Override
            public void onRelease(Encoder encoder) {
                synchronized (mSync) {
                    if (mUVCCamera != null) {
                        mUVCCamera.stopCapture();
                    }
                }
                mCaptureState = CAPTURE_STOP;
            }
        };

        mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {

            @Override
            public void onAttach(UsbDevice device) {
                Debug.d(TAG, "USB_DEVICE_ATTACHED");
                // Attaching only asks for permission; the camera is opened later in onConnect with
                // the control block the monitor hands over.
                mUSBMonitor.requestPermission(device);
                mPresenter.notifyOnline();
            }

            @Override
            public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
                Debug.d(TAG, device.getDeviceName());
                Debug.d(TAG, "" + device.getProductId());
                Debug.d(TAG, "" + device.getVendorId());
                synchronized (mSync) {
                    // A camera left from an earlier connection, which onDisconnect only closes, is
                    // destroyed before the new one opens.
                    if (mUVCCamera != null) {
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                    }
                }
                final UVCCamera camera = new UVCCamera();
                camera.open(ctrlBlock);
                Debug.d(TAG, "supportedSize:" + camera.getSupportedSize());
                if (mPreviewSurface != null) {
                    mPreviewSurface.release();
                    mPreviewSurface = null;
                }
                // MJPEG at 640x480 is tried first; if the camera rejects it the default mode is
                // tried, and if that also fails the camera is destroyed and mUVCCamera stays null.
                try {
                    camera.setPreviewSize(640, 480, UVCCamera.FRAME_FORMAT_MJPEG);
                } catch (final IllegalArgumentException e) {
                    try {
                        // fallback to YUV mode
                        camera.setPreviewSize(640, 480, UVCCamera.DEFAULT_PREVIEW_MODE);
                    } catch (final IllegalArgumentException e1) {
                        camera.destroy();
                        return;
                    }
                }
                final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
                // If the texture view has no SurfaceTexture yet, the camera is still kept, but no
                // preview display is set on it.
                if (st != null) {
                    mPreviewSurface = new Surface(st);
                    camera.setPreviewDisplay(mPreviewSurface);
                    camera.startPreview();
                }
                // The camera is published only after it has been opened and configured, so other
                // holders of mSync never see it half set up.
                synchronized (mSync) {
                    mUVCCamera = camera;
                }
            }

            @Override
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                synchronized (mSync) {
                    // The camera is closed but the reference is kept; the next onConnect destroys
                    // it.
                    if (mUVCCamera != null) {
                        mUVCCamera.close();
                    }
                }
                if (mPreviewSurface != null) {
                    mPreviewSurface.release();
                    mPreviewSurface = null;
                }
            }

            @Override
            public void onDettach(UsbDevice device) {
                Debug.d(TAG, "USB_DEVICE_DETACHED");
                mPresenter.notifyOffline();
            }

            @Override
            public void onCancel(UsbDevice device) {
            }
        };

        mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mPreviewSurface != null) {
                    mPreviewSurface.release();
                    mPreviewSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Each drawn preview frame is forwarded to the encoder only while recording.
                if (mEncoder != null && mCaptureState == CAPTURE_RUNNING) {
                    mEncoder.frameAvailable();
                }
            }
        };

        // The monitor is created here but only registered in onStart.
        mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
        mUVCCameraView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    private String getCaptureFilePath() {
        String mUser = UserAccountManager.getCurrentUser(mContext);
        String mFilePatn = mFileDataManagerHandler.getPathByUser(mUser);
        // The parts are joined with no separator, so a user path "/a/" and a timestamp "t" give
        // "/a/t.mp4"; the user path must end with a separator.
        String mStringFilePath = String.format("%s%s%s", mFilePatn, MyDateUtils.getTimeNowSecondUnderLine(), ".mp4");
        Debug.d(TAG,"USB Record Path:"+mStringFilePath);
        return mStringFilePath;
    }

    private void startCapture() {
        // Does nothing while an encoder exists; an empty path throws instead of recording.
        if (mEncoder == null) {
            final String path = getCaptureFilePath();
            if (!TextUtils.isEmpty(path)) {
                mEncoder = new SurfaceEncoder(path);
                mEncoder.setEncodeListener(mEncodeListener);
                try {
                    mEncoder.prepare();
                    mEncoder.startRecording();
                } catch (final IOException e) {
                    mCaptureState = CAPTURE_STOP;
                    // The failed encoder is released, so the next start prepares a new one.
                    stopCapture();
                }
            } else {
                throw new RuntimeException("Failed to start capture.");
            }
        }
    }

    /**
     * Camera capture stops before the encoder, and mEncoder is nulled so the next startCapture
     * builds a fresh one; with neither camera nor encoder present nothing happens.
     */
    private void stopCapture() {
        synchronized (mSync) {
            if (mUVCCamera != null) {
                mUVCCamera.stopCapture();
            }
        }
        if (mEncoder != null) {
            mEncoder.stopRecording();
            mEncoder = null;
        }
    }

    private boolean checkPermissionWriteExternalStorage() {
        // Without permission, a dialog requests WRITE_EXTERNAL_STORAGE under
        // REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, and the handler leaves the capture state
        // unchanged.
        if (!PermissionCheck.hasWriteExternalStorage(mContext)) {
            MessageDialogFragment.showDialog((MenuActivity) mContext, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, R.string.permission_title,
                    R.string.permission_ext_storage_request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return false;
        }
        return true;
    }

    private void showVideoCtrl() {
        Page nextPage = Page.VIDEOCTRL;
        Bundle data = new Bundle();
        getInteractionListener().switchFragment(nextPage, true);
    }

    /**
     * At 640x480 in RGB_565, with 2 bytes per pixel, this is 614,400 bytes, and each frame buffer
     * must have at least that many for copyPixelsFromBuffer.
     */
    final Bitmap previewBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
    private final IFrameCallback mIFrameCallback = new IFrameCallback() {
        @Override
        public void onFrame(final ByteBuffer frame) {
            // clear resets the position to 0 so the copy reads the frame from its start, and the
            // copy runs while holding the bitmap's monitor.
            frame.clear();
            synchronized (previewBitmap) {
                previewBitmap.copyPixelsFromBuffer(frame);
            }
        }
    };

}
