// Stand-in for libVLC's Media: the location to play and its options; nothing is opened or parsed.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;

public class Media {
    /** A decoded video track; the stand-in never decodes, so none is made here. */
    public static class VideoTrack {
        public int width;
        public int height;
    }

    private final Uri mUri;
    private final ArrayList<String> mOptions = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public void addOption(String option) {
        mOptions.add(option);
    }

    /** Drops the maker's reference; a player that was given the media keeps its own. */
    public void release() {
    }
}
