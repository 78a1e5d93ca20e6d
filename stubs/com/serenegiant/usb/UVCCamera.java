// Stand-in for the UVC camera library's UVCCamera, a native camera driver: no native code and no
// frames; it keeps the state its callers set. The stand-in camera offers one size, 640x480.
package com.serenegiant.usb;

import android.view.Surface;

public class UVCCamera {
    public static final int DEFAULT_PREVIEW_MODE = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;
    public static final int PIXEL_FORMAT_RGB565 = 4;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private USBMonitor.UsbControlBlock mCtrlBlock;
    private Surface mPreviewSurface;
    private Surface mCaptureSurface;
    private IFrameCallback mFrameCallback;
    private boolean mPreviewing;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        mCtrlBlock = ctrlBlock;
    }

    /** Null until opened. */
    public String getSupportedSize() {
        // Gives a plain WIDTHxHEIGHT string, while the library's camera returns a JSON description
        // of its formats and sizes for its callers to parse.
        return mCtrlBlock == null ? null : WIDTH + "x" + HEIGHT;
    }

    public void setPreviewSize(int width, int height, int mode) {
        if (mCtrlBlock == null || width != WIDTH || height != HEIGHT) {
            throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
        }
    }

    public void setPreviewDisplay(Surface surface) {
        mPreviewSurface = surface;
    }

    public void startPreview() {
        mPreviewing = mCtrlBlock != null && mPreviewSurface != null;
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public void startCapture(Surface surface) {
        mCaptureSurface = surface;
    }

    public void stopCapture() {
        mCaptureSurface = null;
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        mFrameCallback = callback;
    }

    public void close() {
        stopCapture();
        stopPreview();
        mFrameCallback = null;
        mCtrlBlock = null;
    }

    public void destroy() {
        close();
        mPreviewSurface = null;
    }
}
