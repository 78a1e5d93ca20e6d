// Stand-in for the VLC recording helper RecordEvent: starts and stops a player's recording into a
// directory.
package org.videolan.vlc;

import org.videolan.libvlc.MediaPlayer;

public class RecordEvent {
    public boolean startRecord(MediaPlayer mediaPlayer, String directory) {
        return mediaPlayer.record(directory);
    }

    public boolean stopRecord(MediaPlayer mediaPlayer) {
        return mediaPlayer.record(null);
    }
}
