// Stand-in for libVLC's IVLCVout: the video output that a player draws into a view through.
package org.videolan.libvlc;

import android.view.TextureView;

public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);
        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(TextureView view);
    void attachViews();
    void detachViews();
    void addCallback(Callback callback);
}
