package com.telteno.care2.module;

import android.content.Context;
import android.media.MediaPlayer;

import com.telteno.care2.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays the app's short sounds. afterComplete runs when the sound ends, and at once when it
 * cannot be played, so a caller waiting for it never hangs.
 */
public class VoiceManager {

    public interface ActionListeners {
        void afterComplete();
    }

    // Keeps each player referenced until it completes, so it is not collected while playing.
    private static final Set<MediaPlayer> sPlaying = new HashSet<>();

    public static void bootupVoice(Context context, ActionListeners listener) {
        play(context, R.raw.boot_up, listener);
    }

    public static void clickVoice(Context context) {
        play(context, R.raw.click, null);
    }

    public static void shotVoice(Context context, ActionListeners listener) {
        play(context, R.raw.shutter, listener);
    }

    private static void play(Context context, int resId, final ActionListeners listener) {
        MediaPlayer player = null;
        try {
            player = MediaPlayer.create(context, resId);
            if (player != null) {
                // Also called after a playback error, since no error listener is set.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        release(mp);
                        if (listener != null) listener.afterComplete();
                    }
                });
                synchronized (sPlaying) {
                    sPlaying.add(player);
                }
                player.start();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) release(player);
        }
        if (listener != null) listener.afterComplete();
    }

    private static void release(MediaPlayer player) {
        synchronized (sPlaying) {
            sPlaying.remove(player);
        }
        player.release();
    }
}
