// Stand-in for the UVC camera library's USBMonitor: watches USB devices through Android's
// UsbManager and reports attach, connect (after permission), cancel and detach on the main thread.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class USBMonitor {
    /** The action of the permission answer that UsbManager broadcasts back. */
    public static final String ACTION_USB_PERMISSION = "com.serenegiant.usb.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);
        void onDettach(UsbDevice device);
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
        void onCancel(UsbDevice device);
    }

    /** An opened device; the connection is null where the host opens none. */
    public static final class UsbControlBlock {
        private final UsbDeviceConnection mConnection;

        UsbControlBlock(UsbDeviceConnection connection) {
            mConnection = connection;
        }

        void close() {
            if (mConnection != null) {
                mConnection.close();
            }
        }
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private BroadcastReceiver mReceiver;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /** Listens for attach, detach and permission broadcasts and reports the devices already attached. */
    public void register() {
        // A second call while registered does nothing. The library's monitor throws once destroy
        // has run, but this stub can register again after destroy.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onUsbIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        // Devices already attached are reported once, with no device filter applied. The library's
        // monitor can filter devices and also checks the device list again on a timer.
        for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mReceiver != null) {
                        mListener.onAttach(device);
                    }
                }
            });
        }
    }

    public void unregister() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void destroy() {
        unregister();
        for (UsbControlBlock block : mCtrlBlocks.values()) {
            block.close();
        }
        mCtrlBlocks.clear();
    }

    /** Connects at once when permission is held; otherwise asks the user, and the answer comes back as ACTION_USB_PERMISSION. */
    public void requestPermission(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            connect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
        }
    }

    private void connect(UsbDevice device) {
        UsbControlBlock block = mCtrlBlocks.get(device.getDeviceName());
        boolean createNew = block == null;
        if (createNew) {
            block = new UsbControlBlock(mUsbManager.openDevice(device));
            mCtrlBlocks.put(device.getDeviceName(), block);
        }
        mListener.onConnect(device, block, createNew);
    }

    private void onUsbIntent(Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_USB_PERMISSION.equals(action)) {
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connect(device);
            } else {
                mListener.onCancel(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            mListener.onAttach(device);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbControlBlock block = mCtrlBlocks.remove(device.getDeviceName());
            if (block != null) {
                mListener.onDisconnect(device, block);
                block.close();
            }
            mListener.onDettach(device);
        }
    }
}
