/*
 * Presenter for the live-view page that saves frames as JPEG files. start caches the view's
 * context, which doSnapshot2 needs to find the current user's folder, and then launches a worker
 * thread that posts MSG_DATA_LOADED after half a second. doSnapshot writes a TextureView frame to
 * a timestamped file in the external storage root. doSnapshot2 passes the VLC view's bitmap to
 * saveBitmap, which writes it to a timestamped file in the user's folder. viewToBitmap draws a
 * laid-out view into a new bitmap.
 */
package com.telteno.care2.pages.videoctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Message;
import android.view.TextureView;
import android.view.View;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.videoctrl.widget.MyVlcVideoView;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.Debug;
import com.telteno.care2.utils.MyDateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.videolan.libvlc.Media;
import org.videolan.vlc.RecordEvent;

public class VideoCtrlPresenter extends BasePresenter implements VideoCtrlContract.Presenter {

    private final String TAG = getClass().getSimpleName().toString();
    private VideoCtrlContract.View mView;
    private Context mContext;
    private FileDataManager mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();
    /**
     * Message code posted by loadInitialData and matched in onHandleMessage.
     */
    private static final int MSG_DATA_LOADED = 0x00;

    @Override
    public void start() {
        // setView must have succeeded before start; the cached context is used later by
        // doSnapshot2.
        mContext = mView.getContext();
        loadInitialData();
    }

    @Override
    public boolean setView(Contract.View view) {
        boolean ret = false;
        if (view instanceof VideoCtrlContract.View) {
            mView = (VideoCtrlContract.View) view;
            ret = true;
        }

        return ret;
    }

    @Override
    protected boolean isViewActive() {
        // TODO: can check if view is valid
        return true;
    }

    private void loadInitialData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 500 ms on the worker thread; an interrupt only ends the wait early.
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }

                // Posts the code from the worker thread to the handler returned by getUIHandler.
                Message.obtain(getUIHandler(), MSG_DATA_LOADED).sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // The loaded event triggers no action.
            case MSG_DATA_LOADED:
                break;
            default:
                break;
        }
    }

    /**
     * 截屏，保存当前帧
     */
    @Override
    public void doSnapshot(TextureView mView) {
        Bitmap b = mView.getBitmap();
        // getBitmap is null until the texture is available, and then there is no frame to save.
        if (b == null) {
            return;
        }
        File pictureFile = getOutputMediaFile();
        // A null result means the storage folder could not be created, so the frame is only
        // logged.
        if (pictureFile == null) {
            Debug.d(TAG, "Error creating media file, check storage permissions: ");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // JPEG, as the file's .jpg name says.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Failures to open or write the file are logged, and the method returns without
                // reporting them.
                fos.close();
            } catch (FileNotFoundException e) {
                Debug.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Debug.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }
    }

    /**
     * 截屏，保存当前帧到用户目录,VLC_IMAGE
     */
    @Override
    public void doSnapshot2(MyVlcVideoView mView, RecordEvent recordEvent) {
        String userAccount = UserAccountManager.getCurrentUser(mContext);
        String directory = mFileDataManagerHandler.getPathByUser(userAccount);
        // The directory, timestamp and extension are joined with no separator, so the directory
        // must end with one; for example "/u/" + "T" + ".jpg" gives "/u/T.jpg".
        String takeSnapshotFile = String.format("%s%s%s", directory, MyDateUtils.getTimestampNow(), ".jpg");
        Debug.d(TAG, "Snapshot Path:" + takeSnapshotFile);

        // Nothing is saved unless the view is prepared and reports a video track.
        if (mView.isPrepare()) {
            Media.VideoTrack videoTrack = mView.getVideoTrack();
            if (videoTrack != null) {
                Bitmap bitmap = mView.getBitmap();
                saveBitmap(takeSnapshotFile, bitmap);
            }
        }
    }

    /**
     * 保存图片
     */
    @Override
    public boolean saveBitmap(String savePath, Bitmap mBitmap) {
        // Returns true on success; an IOException flips the result to false.
        boolean ret = true;
        try {
            File filePic = new File(savePath);
            if (!filePic.exists()) {
                // Missing parent folders are created first; the results of mkdirs and
                // createNewFile are not checked, and a failure shows up as an IOException when the
                // stream opens.
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            // The stream is closed even when compress or flush fails.
            try (FileOutputStream fos = new FileOutputStream(filePic)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

        } catch (IOException e) {
            // ret starts as true, so negating it gives false.
            ret = !ret;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString());

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be created, the caller gets null and saves nothing.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timestampNow = MyDateUtils.getTimeNowSecondUnderLine();
        String mImageName = timestampNow + ".jpg";
        // Only the path is built here; the file itself is created when doSnapshot opens a stream
        // on it.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    public Bitmap viewToBitmap(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Renders the view's current content into the bitmap through the Canvas.
        view.draw(canvas);
        return bitmap;
    }
}
