/*
 * Records video by letting a producer draw into the codec's input surface and writing the encoded
 * output to an MPEG-4 file. Calls must run in this order: prepare, then startRecording, then
 * frameAvailable for each drawn frame, then stopRecording. prepare sets up the codec, the surface
 * and the muxer. startRecording starts a worker that sleeps on mSync until frames are pending or a
 * stop is requested, then drains the codec into the muxer. stopRecording raises the stop flag,
 * joins the worker and releases everything, so the file is complete only after it returns.
 */
package com.telteno.care2.pages.usbcam.helpers;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input Surface (640x480, the preview size). A worker thread drains
 * the encoded output into an .mp4 at the given path.
 */
public class SurfaceEncoder extends Encoder implements Runnable {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    /**
     * In microseconds: each dequeue waits up to 10 ms for output.
     */
    private static final int TIMEOUT_US = 10000;
    // After end of stream is signalled, tries of TIMEOUT_US to wait for the codec's last output.
    private static final int EOS_TRIES = 100;

    private final String mPath;
    private final Object mSync = new Object();
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mCodec;
    private MediaMuxer mMuxer;
    private Surface mInputSurface;
    private Thread mThread;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;
    private boolean mRequestStop;
    /**
     * Counts frames signalled since the worker last looked; several signals fold into one drain
     * pass.
     */
    private int mPendingFrames;

    public SurfaceEncoder(String path) {
        mPath = path;
    }

    /** The surface the camera draws into; valid between prepare and stopRecording. */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Asks for 2,000,000 bits per second at 30 frames per second, with a key frame every
        // second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mCodec.createInputSurface();
        mCodec.start();
        // The muxer is created here but started only when the codec reports its output format,
        // because a track cannot be added before that.
        mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (mListener != null) {
            mListener.onPreapared(this);
        }
    }

    @Override
    public void startRecording() {
        synchronized (mSync) {
            mRequestStop = false;
            mThread = new Thread(this, "SurfaceEncoder");
            mThread.start();
        }
    }

    @Override
    public void frameAvailable() {
        synchronized (mSync) {
            mPendingFrames++;
            mSync.notifyAll();
        }
    }

    /** Ends the stream, waits for the worker's last output, then releases codec and muxer. */
    @Override
    public void stopRecording() {
        Thread thread;
        synchronized (mSync) {
            mRequestStop = true;
            mSync.notifyAll();
            thread = mThread;
            mThread = null;
        }
        if (thread != null) {
            try {
                // Waits until the worker has sent end of stream and drained, so the codec and
                // muxer are not released while the worker still uses them.
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
        release();
    }

    @Override
    public void run() {
        boolean eosSent = false;
        int tries = 0;
        while (true) {
            boolean stop;
            synchronized (mSync) {
                while (!mRequestStop && mPendingFrames == 0) {
                    try {
                        mSync.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                stop = mRequestStop;
                mPendingFrames = 0;
            }
            if (stop && !eosSent) {
                mCodec.signalEndOfInputStream();
                eosSent = true;
            }
            // Once a stop is requested the wait no longer blocks, so each try costs at least one
            // 10 ms dequeue timeout. After 100 tries, about a second, the worker gives up if no
            // end-of-stream buffer has appeared.
            if (drain() || (stop && ++tries > EOS_TRIES)) {
                break;
            }
        }
    }

    /** Moves the codec's output to the muxer until it has none ready; true at end of stream. */
    private boolean drain() {
        while (true) {
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added and the muxer started when the output format arrives; samples
                // dequeued before this are dropped by the check below.
                mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mCodec.getOutputBuffer(index);
                // Codec config (SPS/PPS) reaches the muxer through the output format.
                boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && mBufferInfo.size > 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    // Limits the write to the valid bytes; for example, offset 0 and size 4096
                    // write bytes 0 to 4095.
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                // Every dequeued buffer is handed back to the codec, whether written or not, or
                // the codec would run out of output buffers.
                mCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    private void release() {
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
        if (mMuxer != null) {
            // MediaMuxer.stop is only allowed after start, so a recording that never got an output
            // format just releases the muxer.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mListener != null) {
            mListener.onRelease(this);
        }
    }
}
