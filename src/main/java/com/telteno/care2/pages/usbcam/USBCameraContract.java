/*
 * Declares the USB camera page's roles: the presenter saves snapshots and relays device online and
 * offline events, and the view supplies its Context.
 */
package com.telteno.care2.pages.usbcam;

import android.content.Context;
import android.graphics.Bitmap;

import com.telteno.care2.abstraction.Contract;

public interface USBCameraContract {

    interface Presenter extends Contract.Presenter {
        void doSnapshot(Bitmap bitmap);
        void notifyOnline();             //通知已连线
        void notifyOffline();             //通知已离线

    }

    interface View extends Contract.View {
        Context getContext();
    }
}
