/*
 * Plays the video whose path arrives in the "videopath" intent extra, with a tap area that toggles
 * play and pause, a seek bar and a time label. afterOnCreate reads the path, hands it to the
 * player and starts async preparation with the seek bar disabled, then starts a single-thread
 * timer that reads the player every 500 ms. The timer formats a "current/total" string and posts
 * it to the main-thread handler, which updates the label and seek bar. When preparation completes,
 * the prepared listener starts playback and sets the seek bar range to the real duration.
 * onDestroy stops and releases the player and shuts the timer down.
 */
package tv.veltenix.androidapp.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity {

    @Inject(R.id.videoview)
    private KSYTextureView videoView;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.controlRL)
    private RelativeLayout controlRL;

    @Inject(R.id.tv_progress)
    private TextView tv_progress;

    @Inject(R.id.sb_progress)
    private SeekBar sb_progress;

    @Inject(R.id.iv_status)
    private ImageView iv_status;

    @Inject(R.id.coloseRL)
    private RelativeLayout coloseRL;

    private String mVideoPath;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_show_replay);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        coloseRL.setOnClickListener(this);
        controlRL.setOnClickListener(this);
        // Only drags by the user seek, so the handler's own setProgress calls do not feed back
        // into seekTo. Progress is in milliseconds because onPrepared sets the max to the
        // duration. Seeking while paused also resumes playback and switches the icon to pause.
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        iv_status.setImageResource(R.drawable.pause_replay);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Replaces the placeholder max of 100 set in initVideoView with the duration, cast from
        // long to int, and enables dragging. dismissProgress closes the loading indicator shown in
        // initVideoView.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoView.setVideoScalingMode(1);
                videoView.start();
                sb_progress.setEnabled(true);
                sb_progress.setMax((int) mp.getDuration());
                sb_progress.setProgress((int) mp.getCurrentPosition());
                dismissProgress();
            }
        });
    }

    /**
     * The icon shows pause while the video plays and play while it is paused, so it is kept in
     * step on each toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlRL:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    iv_status.setImageResource(R.drawable.play_replay);
                } else {
                    videoView.start();
                    iv_status.setImageResource(R.drawable.pause_replay);
                }
                break;
            case R.id.coloseRL:
                finish();
                break;
        }
    }

    /**
     * The path must be read before initVideoView uses it; the timer starts at once, before
     * preparation has finished.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mVideoPath = getIntent().getStringExtra("videopath");
        initVideoView();
        startTimeTask();
    }


    /**
     * A null or empty path closes the activity. If setDataSource throws, the loading indicator is
     * closed, a toast is shown and preparation is never started. Otherwise the seek bar stays
     * disabled at 0 of 100 until onPrepared enables it.
     */
    private void initVideoView() {
        if (TextUtils.isEmpty(mVideoPath))
            finish();
        else {
            showProgress("正在加载，请稍后");
            try {
                videoView.setDataSource(mVideoPath);
            } catch (IOException e) {
                dismissProgress();
                showToastShort("视频加载失败");
                return;
            }
            videoView.prepareAsync();
            iv_status.setImageResource(R.drawable.pause_replay);
            sb_progress.setMax(100);
            sb_progress.setProgress(0);
            sb_progress.setEnabled(false);
        }
    }

    /**
     * Keeps the video's aspect ratio at the parent's measured height, for example a parent 1080 px
     * high and a 1280x720 video give a ratio of about 1.78 and a width of 1920.
     */
    private void measureVideoView(MediaPlayer mediaPlayer) {
        int measure_height = parentLL.getMeasuredHeight();
        int video_height = mediaPlayer.getVideoHeight();
        int video_width = mediaPlayer.getVideoWidth();
        float ratio = (float) video_width / video_height;
        int measure_width = (int) (measure_height * ratio);
        videoView.getLayoutParams().width = measure_width;
        videoView.getLayoutParams().height = measure_height;
    }

    /**
     * Same sizing as the MediaPlayer overload, for the ijk player interface.
     */
    private void measureVideoView(tv.danmaku.ijk.media.player.IMediaPlayer mediaPlayer) {
        int measure_height = parentLL.getMeasuredHeight();
        int video_height = mediaPlayer.getVideoHeight();
        int video_width = mediaPlayer.getVideoWidth();
        float ratio = (float) video_width / video_height;
        int measure_width = (int) (measure_height * ratio);
        videoView.getLayoutParams().width = measure_width;
        videoView.getLayoutParams().height = measure_height;
    }

    /**
     * The player is stopped and released before the reference is cleared, and the timer is shut
     * down so it stops posting updates.
     */
    @Override
    protected void onDestroy() {
        videoView.stop();
        videoView.release();
        videoView = null;
        if (mScheduledExecutorService != null)
            mScheduledExecutorService.shutdown();
        super.onDestroy();
    }

    /**
     * Created in startTimeTask and shut down in onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    private void startTimeTask() {
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // No initial delay, then a run every 500 ms.
        mScheduledExecutorService.scheduleAtFixedRate(new PlayTimeTask(), 0, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the executor thread, so it only reads the player and hands the values to mHandler in
     * a Message: what 0, obj the time text, arg1 the position in ms, arg2 the buffer percentage.
     */
    private class PlayTimeTask implements Runnable {
        @Override
        public void run() {
            int total = (int) videoView.getDuration();
            int current = (int) videoView.getCurrentPosition();
            int cache = videoView.getBufferPercentage();
            String showtime = second2String(current) + "/" + second2String(total);
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = showtime;
            msg.arg1 = current;
            msg.arg2 = cache;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Turns milliseconds into MM:SS, with an HH: prefix only when there is at least one hour, each
     * part padded to two digits. For example 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds,
     * so "01:02:05", and 65,000 ms gives "01:05". Zero or negative parts print as "00".
     */
    private String second2String(int time) {
        String result = "";
        int minute = 1000 * 60;
        int hour = minute * 60;
        int showhour = time / hour;
        int showminute = time % hour / minute;
        int showsecond = time % hour % minute / 1000;

        if (showhour <= 0)
            result += "";
        else if (showhour > 0 && showhour < 10)
            result += "0" + showhour + ":";
        else
            result += showhour + ":";

        if (showminute <= 0)
            result += "00:";
        else if (showminute > 0 && showminute < 10)
            result += "0" + showminute + ":";
        else
            result += showminute + ":";

        if (showsecond <= 0)
            result += "00";
        else if (showsecond > 0 && showsecond < 10)
            result += "0" + showsecond;
        else
            result += showsecond;

        return result;
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it is tied to
     * the main thread's looper and its view updates run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_progress.setText(String.valueOf(msg.obj));
                    sb_progress.setProgress(msg.arg1);
                    break;
            }
        }
    };
}
