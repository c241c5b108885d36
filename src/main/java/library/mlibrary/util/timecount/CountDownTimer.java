/*
 * Counts down against elapsedRealtime. start sets the end time, calls onStart and posts mTick,
 * which reposts itself until no time is left and then calls onFinish. cancel only removes the
 * pending tick, so onFinish is not called after it.
 */
package library.mlibrary.util.timecount;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown on the main thread: onStart at once, onTick every interval with the time left, then
 * onFinish.
 */
public abstract class CountDownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTimeInFuture;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public void start() {
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        onStart();
        mHandler.post(mTick);
    }

    public void cancel() {
        mHandler.removeCallbacks(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Measured afresh on each tick, so late ticks do not add up to drift.
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish();
            } else {
                onTick(left);
                // The last wait is cut short: with 2500 ms left and a 1000 ms interval, ticks see
                // about 2500, 1500 and 500, then onFinish.
                mHandler.postDelayed(this, Math.min(left, mCountdownInterval));
            }
        }
    };

    public abstract void onStart();

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
