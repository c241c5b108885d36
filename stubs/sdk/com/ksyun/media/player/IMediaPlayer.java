// Stand-in for the Kingsoft (KSY) player interface com.ksyun.media.player.IMediaPlayer: the
// prepared callback and the playback clock, as KSYTextureView hands it to its listener.
package com.ksyun.media.player;

public interface IMediaPlayer {

    long getDuration();

    long getCurrentPosition();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
