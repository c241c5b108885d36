/*
 * A lazily created singleton keeps at most one MediaPlayer in mPlayer. Play, stop and the
 * completion callback all free players through release, which clears mPlayer only when it still
 * points at the player being released. Because of that check, a late callback from an older player
 * cannot drop the newer one.
 */
package library.mlibrary.util.common;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one sound file at a time; a new play stops the one before.
 */
public class MediaPlayerUtil {
    private static MediaPlayerUtil sInstance;
    private MediaPlayer mPlayer;

    public static synchronized MediaPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtil();
        }
        return sInstance;
    }

    /**
     * Plays the file at path once, at volume (0 to 1) on both channels.
     */
    public synchronized void play(String path, float volume) throws IOException {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        // Releasing on completion frees the native player once the sound ends, so a finished sound
        // leaves mPlayer null.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
            }
        });
        try {
            player.setDataSource(path);
            player.setVolume(volume, volume);
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A failed setDataSource or prepare releases the new player and clears mPlayer before
            // the exception reaches the caller.
            release(player);
            throw e;
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            release(player);
        }
    }

    private synchronized void release(MediaPlayer player) {
        player.release();
        if (mPlayer == player) {
            mPlayer = null;
        }
    }
}
