// Stand-in for the UVC camera library's CameraDialog: only the parent interface its host implements.
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();
        void onDialogResult(boolean canceled);
    }
}
