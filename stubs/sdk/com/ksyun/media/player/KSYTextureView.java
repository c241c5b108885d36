// Stand-in for the Kingsoft (KSY) video view com.ksyun.media.player.KSYTextureView: a player
// without media. prepareAsync answers "prepared" on the main thread; start/pause/seek keep a
// playback clock. Nothing is decoded, drawn or heard, and the length of a source is unknown (0).
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class KSYTextureView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private String mDataSource;
    private volatile boolean mPrepared;
    private volatile boolean mPlaying;
    /** ms played up to the last start, pause or seek */
    private volatile long mPosition;
    /** uptime of the last start or seek while playing */
    private volatile long mStartedAt;

    private final IMediaPlayer mPlayer = new IMediaPlayer() {
        @Override
        public long getDuration() {
            return KSYTextureView.this.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return KSYTextureView.this.getCurrentPosition();
        }
    };

    public KSYTextureView(Context context) {
        super(context);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("empty data source");
        }
        mHandler.removeCallbacksAndMessages(null);
        mDataSource = path;
        mPrepared = false;
        mPlaying = false;
        mPosition = 0;
    }

    /** Connect and read timeouts in seconds; no network is read. */
    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void prepareAsync() {
        if (mDataSource == null) {
            throw new IllegalStateException("prepareAsync called without a data source");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mPlayer);
                }
            }
        });
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** No frames are drawn, so there is nothing to scale. */
    public void setVideoScalingMode(int mode) {
    }

    public void start() {
        if (mPrepared && !mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mPlaying = true;
        }
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(long msec) {
        mPosition = Math.max(0, msec);
        mStartedAt = SystemClock.uptimeMillis();
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
    }

    public int getBufferPercentage() {
        return mPrepared ? 100 : 0;
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mPrepared = false;
        mPosition = 0;
    }

    public void release() {
        stop();
        mOnPreparedListener = null;
        mDataSource = null;
    }

    /** Rendering resumes in the real view; here nothing is rendered. */
    public void runInForeground() {
    }

    /** Rendering stops (and sound is muted when asked) in the real view; here nothing plays. */
    public void runInBackground(boolean mute) {
    }

    /** No sound is produced. */
    public void setVolume(float left, float right) {
    }
}
