/*
 * Saves snapshots for the USB camera page and relays device presence. notifyOnline and
 * notifyOffline post messages to the UI handler, and onHandleMessage turns them into DeviceOnline
 * or DeviceOffline calls on the Context taken from the view in start. doSnapshot builds a
 * per-user, time-named JPEG path and writes the bitmap on a new thread through saveBitmap.
 */
package com.telteno.care2.pages.usbcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.MyDateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class USBCameraPresenter extends BasePresenter implements USBCameraContract.Presenter {
    private static final int MSG_DATA_LOADED = 0;
    private static final int MSG_STATUS_ONLINE = 1;
    private static final int MSG_STATUS_OFFNLINE = 2;
    private USBCameraContract.View mView;
    private Context mContext;
    private final String TAG = getClass().getSimpleName().toString();
    private FileDataManager mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();         //檔案管理者

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // mContext is set only in start, so these casts need start to have run and the view's
            // Context to be a MenuActivity.
            case MSG_STATUS_ONLINE:
                ((MenuActivity)mContext).DeviceOnline();
                break;
            case MSG_STATUS_OFFNLINE:
                ((MenuActivity)mContext).DeviceOffline();
                break;
        }
    }

    @Override
    protected boolean isViewActive() {
        return mView.isActive();
    }

    @Override
    public boolean setView(Contract.View view) {
        if (view instanceof USBCameraContract.View) {
            this.mView = (USBCameraContract.View) view;
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        this.mContext = mView.getContext();
    }

    @Override
    public void doSnapshot(final Bitmap bitmap) {
        String mUser = UserAccountManager.getCurrentUser(mContext);
        String mFilePatn = mFileDataManagerHandler.getPathByUser(mUser);
        // The user's folder, the current time and ".jpg" are joined with no separator, in the same
        // way as the fragment's recording path.
        final String takeSnapshotFile = String.format("%s%s%s", mFilePatn, MyDateUtils.getTimeNowSecondUnderLine(), ".jpg");
        Log.d(TAG, "Snapshot Path:" + takeSnapshotFile);
        // The write runs on its own thread, so compression and file I/O do not block the caller;
        // the boolean result is discarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(takeSnapshotFile, bitmap);
            }
        }).start();
    }

    @Override
    public void notifyOnline() {
        // Posting instead of calling MenuActivity directly lets USB monitor callbacks report
        // presence from their own thread.
        Message.obtain(getUIHandler(), MSG_STATUS_ONLINE).sendToTarget();
    }

    @Override
    public void notifyOffline() {
        Message.obtain(getUIHandler(), MSG_STATUS_OFFNLINE).sendToTarget();
    }

    public boolean saveBitmap(String savePath, Bitmap mBitmap) {
        try {
            File filePic;
            filePic = new File(savePath);
            // Missing parent directories and the file are created first; an existing file is
            // overwritten through the stream.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            // The stream is closed even when compress or flush fails.
            try (FileOutputStream fos = new FileOutputStream(filePic)) {
                // Quality 100 is the highest JPEG setting; an IOException at any step prints its
                // trace and returns false.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
