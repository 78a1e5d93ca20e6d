package com.telteno.care2.pages.usbcam.helpers;

import java.io.IOException;

/**
 * A recording encoder: prepare, then startRecording; frameAvailable for each new frame; stopRecording
 * ends and releases it. The listener hears when it is ready and when it is released.
 */
public abstract class Encoder {

    public interface EncodeListener {
        void onPreapared(Encoder encoder);

        void onRelease(Encoder encoder);
    }

    protected EncodeListener mListener;

    public void setEncodeListener(EncodeListener listener) {
        mListener = listener;
    }

    public abstract void prepare() throws IOException;

    public abstract void startRecording();

    public abstract void stopRecording();

    public abstract void frameAvailable();
}
