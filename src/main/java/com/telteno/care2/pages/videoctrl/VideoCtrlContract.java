/*
 * Declares the live-view page's contract: the view exposes its Context, and the presenter takes
 * snapshots from a TextureView or a VLC view and writes bitmaps to a path.
 */
package com.telteno.care2.pages.videoctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.pages.videoctrl.widget.MyVlcVideoView;

import org.videolan.vlc.RecordEvent;

public interface VideoCtrlContract {

    interface View extends Contract.View {
        Context getContext();
    }

    interface Presenter extends Contract.Presenter {
        void doSnapshot(TextureView mView);

        void doSnapshot2(MyVlcVideoView mView, RecordEvent recordEvent);

        boolean saveBitmap(String savePath, Bitmap mBitmap);
    }
}
