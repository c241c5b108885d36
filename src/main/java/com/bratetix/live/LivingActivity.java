/*
 * Provides the shared base screen for live rooms. In play mode it builds a camera preview with a
 * beauty filter and streams it to mPushAddress through a KSYAgoraStreamer. In watch mode it plays
 * the stream at mPullAddress in a KSYTextureView. Subclasses pick the mode through getMode, which
 * decides the base layout, the views that get bound, and whether mPublisher or vv_live is created,
 * so it must return the same value for the whole life of the activity. Subclass layouts go inside
 * contentLL. The status field is driven by RTMP callbacks and by streamer info and error events;
 * isLiving reads it, and startPublish, stopPublish and onStop combine it with wantLive.
 */
package com.bratetix.live;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bratetix.rtmp.RtmpPublisher;
import com.bratetix.wiget.InspectFrameLayout;
import com.ksyun.media.diversity.agorastreamer.agora.kit.KSYAgoraStreamer;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.kit.StreamerConstants;

import java.io.IOException;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.R;

/**
 * 直播页面~
 * <p>
 * 公共的直播界面逻辑放这里 直播关闭，切换镜头，闪光灯，推流，拉流等
 */
public abstract class LivingActivity extends BaseConnectActivity implements RtmpPublisher.EventHandler, KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    /**
     * Only STATUS_STOP counts as not live; the three other values all make isLiving return true.
     */
    private static final int STATUS_CONNECTING = 0;//连接中
    private static final int STATUS_CONNECTED = 1;//已连接，但没有推流或播放
    private static final int STATUS_STREAMING = 2;//正在推流或播放
    private static final int STATUS_STOP = 3;//停止推流或播放中
    /**
     * getMode returns one of these. Every branch in this class tests only for MODE_PLAY, so any
     * other value takes the watch path.
     */
    public static final int MODE_PLAY = 0;//播放模式
    public static final int MODE_WATCH = 1;//观看模式

    private LinearLayout contentLL;
    private KSYTextureView vv_live;//播放
    protected InspectFrameLayout surfaceAFL;
    protected GLSurfaceView mGLView;//视图
    private KSYAgoraStreamer mPublisher;//推流
    private FrameLayout vvFL;
    /**
     * startPublish sets this and stopPublish clears it. pausePublish leaves it set, so onStop
     * pauses only a stream that was started on request.
     */
    private boolean wantLive = false;//是否已同意推流

    /**
     * Starts true because beforeOnCreate installs the beauty filter in play mode; toggleBeauty
     * flips it.
     */
    private boolean mIsBeautyOn = true;//漂亮，默认是打开的
    /**
     * Only toggleLight flips this. Calling turnLightOn or turnLightOff directly leaves it
     * unchanged, so isLightOn then reports the last toggled state.
     */
    private boolean lighton = false;//闪光灯
    /**
     * Starts at STATUS_STOP, so isLiving is false until a connecting, connected or streaming
     * callback, or a stream-open info event, moves it.
     */
    private int status = STATUS_STOP;
    private String mPushAddress;//推流地址
    private String mPullAddress;//拉流地址
    private View mLoadingView;//预览。加载时的视图

    /**
     * Built without a Looper, so it runs onPlayPrepared on the looper of the thread that
     * constructed the activity. Message 0 is the only one handled, and startPlay's prepared
     * listener sends it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onPlayPrepared();
                    break;
            }
        }
    };

    /**
     * 需要在setcontentview 之前执行
     */
    @Override
    protected void beforeSetContentView() {
        // API 11 and up gets the overlay action bar; lower versions get no title bar.
        // requestWindowFeature must be called before any content is set, which is why this runs
        // ahead of setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // For higher than Android Honeycomb or 3.0.
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // super.setContentView is called directly because this class's own setContentView adds
        // into contentLL, which is not bound yet. Play mode binds only surfaceAFL and mGLView, and
        // watch mode binds only vv_live and vvFL, so the other mode's fields stay null.
        if (getMode() == MODE_PLAY) {
            super.setContentView(R.layout.activity_baseplaylive);
            surfaceAFL = (InspectFrameLayout) findViewById(R.id.surfaceAFL);
            mGLView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        } else {
            super.setContentView(R.layout.activity_basewatchlive);
            vv_live = (KSYTextureView) findViewById(R.id.vv_live);
            vvFL = (FrameLayout) findViewById(R.id.vvFL);
        }
        contentLL = (LinearLayout) findViewById(R.id.contentLL);

    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Subclass layouts are inflated with contentLL's layout params and added inside it, so the
        // base layout stays in place. beforeSetContentView must run first, or contentLL is null.
        View view = LayoutInflater.from(this).inflate(layoutResID, contentLL, false);
        contentLL.addView(view);
    }

    @Override
    protected void beforeOnCreate(Bundle savedInstanceState) {
        // mPublisher is created only here, in play mode. Every method that uses it therefore needs
        // getMode to be MODE_PLAY, or it meets a null.
        if (getMode() == MODE_PLAY) {
            mPublisher = new KSYAgoraStreamer(this);
            mPublisher.setDisplayPreview(mGLView);
            // Preview and output share a resolution setting of 480 and a rate of 15 fps. Audio is
            // sent at 44100 Hz and 48 kbps.
            mPublisher.setPreviewResolution(480, 0);
            mPublisher.setTargetResolution(480, 0);
            mPublisher.setPreviewFps(15);
            mPublisher.setTargetFps(15);
            mPublisher.setVideoKBitrate(600, 800, 400);
            mPublisher.setAudioSampleRate(44100);
            mPublisher.setAudioKBitrate(48);
            mPublisher.setEncodeMethod(3);
            mPublisher.setRotateDegrees(0);
            mPublisher.setCameraFacing(1);//前置
            mPublisher.setFrontCameraMirror(true);

            //美颜滤镜
            mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), ImgTexFilterMgt.KSY_FILTER_BEAUTY_PRO);
            // The first entry of the filter list is taken as the beauty filter just installed, and
            // each ratio is set only if the filter supports it. Grind and whiten are multiplied by
            // 1.0, so they keep their current values. Ruddy is cut to 30 percent, so 0.5 becomes
            // 0.15.
            ImgFilterBase filter = (ImgFilterBase) mPublisher.getImgTexFilterMgt().getFilter().get(0);
            if ((filter.isGrindRatioSupported())) {
                filter.setGrindRatio((float) 1.0 * filter.getGrindRatio());
            }
            if ((filter.isWhitenRatioSupported())) {
                filter.setWhitenRatio((float) 1.0 * filter.getWhitenRatio());
            }
            if ((filter.isRuddyRatioSupported())) {
                filter.setRuddyRatio((float) 0.3 * filter.getRuddyRatio());
            }


            //错误处理监听
            mPublisher.setOnInfoListener(this);
            mPublisher.setOnErrorListener(this);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (getMode() == MODE_PLAY) {//播放模式，开始打开摄像机
            // A RuntimeException here ends the screen. The onStartCameraError hook runs first,
            // then the error is logged, a toast asks the user to check the camera permission, and
            // the activity finishes.
            try {
                mPublisher.startCameraPreview();
            } catch (RuntimeException ex) {
                onStartCameraError(ex);
                LogDebug.e(ex);
                showToastShort("打开相机失败，请检查是否开启相机权限");
                finish();
            }
        }
    }

    /**
     * Empty hook for subclasses. It runs before the toast and finish, so a subclass can react
     * before the activity closes.
     */
    protected void onStartCameraError(RuntimeException ex) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reverses onPause. In play mode the camera preview restarts, audio-only is switched off
        // and restartPlay is called; in watch mode the player returns to the foreground.
        if (getMode() == MODE_PLAY) {
            mPublisher.onResume();

            mPublisher.startCameraPreview();
            mPublisher.setAudioOnly(false);
            restartPlay();

        } else {
            vv_live.runInForeground();
        }
    }

    /**
     * 主播和嘉宾都获取该对象
     *
     * @return
     */
    protected KSYAgoraStreamer getPublisher() {
        // Returns null in watch mode, since the streamer is created only in play mode.
        return mPublisher;
    }

    public void autoFocus() {
    }

    protected InspectFrameLayout getSurfaceAFL() {
        return surfaceAFL;
    }

    protected abstract int getMode();

    /**
     * 是否在直播
     *
     * @return true 在推流或播放中
     */
    protected boolean isLiving() {
        return status != STATUS_STOP;
    }

    /**
     * 是否前置摄像机
     *
     * @return
     */
    protected boolean isFaceCamera() {
        // Reads the current facing from the streamer, so it works in play mode only, like the
        // torch and camera toggles below.
        return mPublisher.isFrontCamera();
    }

    /**
     * 切换闪光灯
     */
    protected void toggleLight() {
        lighton = !lighton;
        if (lighton) {
            turnLightOn();
        } else {
            turnLightOff();
        }
    }

    /**
     * 切换摄像机
     */
    protected void toggleCamera() {
        mPublisher.switchCamera();
    }

    /**
     * 打开闪光灯
     */
    protected void turnLightOn() {
        mPublisher.toggleTorch(true);
    }

    /**
     * 关闭闪光灯
     */
    protected void turnLightOff() {
        mPublisher.toggleTorch(false);
    }

    /**
     * 切换美颜
     */
    protected void toggleBeauty() {
        mIsBeautyOn = !mIsBeautyOn;

        if (mIsBeautyOn) {

            // Turning beauty on installs the filter again with the same ratios as beforeOnCreate,
            // so the two blocks need to be changed together.
            mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), ImgTexFilterMgt.KSY_FILTER_BEAUTY_PRO);
            ImgFilterBase filter = (ImgFilterBase) mPublisher.getImgTexFilterMgt().getFilter().get(0);
            if ((filter.isGrindRatioSupported())) {
                filter.setGrindRatio((float) 1.0 * filter.getGrindRatio());
            }
            if ((filter.isWhitenRatioSupported())) {
                filter.setWhitenRatio((float) 1.0 * filter.getWhitenRatio());
            }
            if ((filter.isRuddyRatioSupported())) {
                filter.setRuddyRatio((float) 0.3 * filter.getRuddyRatio());
            }

        } else {

            // Turning beauty off passes a null filter. The cast selects the ImgFilterBase overload
            // of setFilter.
            mPublisher.getImgTexFilterMgt().setFilter((ImgFilterBase) null);
        }

    }

    /**
     * 是否已开美颜
     *
     * @return true 表示已开美颜
     */
    protected boolean isBeautyOn() {
        return mIsBeautyOn;
    }

    /**
     * 是否已开闪光灯
     *
     * @return
     */
    protected boolean isLightOn() {
        return lighton;
    }

    public void setPushAddress(String pushAddress) {
        this.mPushAddress = pushAddress;
        // The address goes to the streamer at once, so this needs play mode. startPublish also
        // reads the stored copy to decide whether to stream.
        mPublisher.setUrl(mPushAddress);
    }

    /**
     * 开始直播，推流
     */
    protected void startPublish() {
        // If CommonUtil.isEmpty reports the push address empty, nothing happens and wantLive keeps
        // its old value.
        if (!CommonUtil.isEmpty(mPushAddress)) {
            wantLive = true;
            // The stream starts only from STATUS_STOP. While connecting, connected or streaming, a
            // second call only sets wantLive again.
            if (!isLiving()) {
                mPublisher.startStream();
            }
        }
    }

    /**
     * //暂停流
     */
    protected void stopPublish() {
        // Unlike pausePublish, this clears wantLive, so a later onStop will not pause the stream
        // again.
        wantLive = false;
        if (isLiving()) {
            pausePublish();
        }
    }

    /**
     * //暂停流
     */
    protected void pausePublish() {

        //暂停流
        mPublisher.stopStream();
        //暂停播放器
        pausePlay();
        // The status is set to stopped right away instead of waiting for onRtmpStopped. This makes
        // isLiving() false as soon as this returns.
        status = STATUS_STOP;
    }

    /**
     * 回调- 正在连接中
     *
     * @param msg
     */
    @Override
    public void onRtmpConnecting(String msg) {
        // The RTMP callbacks below map each event onto status. Connected and disconnected also
        // drive the player in play mode.
        status = STATUS_CONNECTING;

        LogDebug.d("LivingActivity", "onRtmpConnecting--" + msg);
    }

    /**
     * 回调- 已连接成功，未开始
     *
     * @param msg
     */
    @Override
    public void onRtmpConnected(String msg) {
        status = STATUS_CONNECTED;

        LogDebug.d("LivingActivity", "onRtmpConnected--" + msg);
        if (getMode() == MODE_PLAY) {//主播
            //初始化播放器
            restartPlay();
        }
    }

    /**
     * 回调- 视频流传输中
     *
     * @param msg
     */
    @Override
    public void onRtmpVideoStreaming(String msg) {
        // Video and audio streaming both map to STATUS_STREAMING.
        status = STATUS_STREAMING;

        LogDebug.d("LivingActivity", "onRtmpVideoStreaming--" + msg);
    }

    /**
     * 回调- 音频流传输中
     *
     * @param msg
     */
    @Override
    public void onRtmpAudioStreaming(String msg) {
        status = STATUS_STREAMING;

        LogDebug.d("LivingActivity", "onRtmpAudioStreaming--" + msg);
    }

    /**
     * 回调- 已停止
     *
     * @param msg
     */
    @Override
    public void onRtmpStopped(String msg) {
        // Stopped and disconnected both return status to STATUS_STOP, so startPublish can start
        // the stream again. Only a disconnect also pauses the player.
        status = STATUS_STOP;

        LogDebug.d("LivingActivity", "onRtmpStopped--" + msg);
    }

    /**
     * 回调-断开连接
     *
     * @param msg
     */
    @Override
    public void onRtmpDisconnected(String msg) {
        status = STATUS_STOP;

        LogDebug.d("LivingActivity", "onRtmpDisconnected--" + msg);
        if (getMode() == MODE_PLAY) {//主播
            //播放器暂停
            pausePlay();
        }
    }

    /**
     * 回调-fps状态
     *
     * @param fps
     */
    @Override
    public void onRtmpOutputFps(double fps) {
        LogDebug.d("LivingActivity", "onRtmpOutputFps--" + fps);
    }

    /**
     * 回调-异常
     *
     * @param e
     */
    @Override
    public void onRtmpException(Throwable e) {

    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        // Errors are logged. A publish failure or a broken connection also sets the status to
        // stopped, so isLiving() is false and startPublish can start the stream again.
        switch (what) {
            // Some codes are matched as literal numbers and others through StreamerConstants. Any
            // code not listed falls to default, which logs all three arguments.
            case -1009:
                Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                break;
            case StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED:
                Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                break;
            case -1010:
                Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                status = STATUS_STOP;
                break;
            case StreamerConstants.KSY_STREAMER_ERROR_CONNECT_BREAKED:
                Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                status = STATUS_STOP;
                break;
            case -2004:
                Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                break;
            case -1008:
                Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1004:
                Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1011:
                Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                break;
            case -1003:
                Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                break;
            case -2002:
                Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                break;
            case -2006:
                Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                break;
            case -2001:
                Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                break;
            case -2007:
                Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                break;
            case -2003:
                Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                break;
            case -2005:
                Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                break;
            default:
                Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                break;
        }

    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case StreamerConstants.KSY_STREAMER_OPEN_FILE_SUCCESS:
                Log.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS");
                break;
            case StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS:
                Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                // Opening the stream feeds the same path as the RTMP connected callback.
                // onRtmpConnected sets the same status again and, in play mode, restarts the
                // player.
                status = STATUS_CONNECTED;
                onRtmpConnected("");
                break;
            case 3001:
                Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                break;
            case 3002:
                // msg1 is divided with integer division, so 650999 is logged as 650 kbps.
                Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                break;
            case StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE:
                Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                break;
            default:
                Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                break;
        }

    }


    /**
     * Being static, TAG is already usable in the methods above that refer to it.
     */
    private static final String TAG = "RTMP_TAG";


    protected void setLoadingView(View mLoadingView) {
        this.mLoadingView = mLoadingView;
    }

    protected KSYTextureView getIjkView() {
        return vv_live;
    }

    protected FrameLayout getVVFL() {
        return vvFL;
    }

    /**
     * 拉流地址
     *
     * @param mPullAddress
     */
    public void setPullAddress(String mPullAddress) {
        this.mPullAddress = mPullAddress;
    }

    /**
     * 开始拉流，播放
     */
    protected void startPlay() {
        // Needs watch mode, since vv_live is bound only there. A null or empty pull address makes
        // this do nothing.
        if (!CommonUtil.isEmpty(mPullAddress)) {

            try {
                vv_live.setDataSource(mPullAddress);
            } catch (IOException e) {
                // Without a source the player is not prepared; the loading cover still shows.
                LogDebug.e(e);
                onPlayStart();
                return;
            }

            vv_live.setTimeout(5, 30);
            vv_live.prepareAsync();
            // onPlayStart fires right after prepareAsync, before preparation finishes. Once
            // prepared, the listener starts playback and posts message 0, so onPlayPrepared
            // arrives 300 ms later through mHandler.
            onPlayStart();
            vv_live.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    vv_live.setVideoScalingMode(2);
                    vv_live.start();
                    mHandler.sendEmptyMessageDelayed(0, 300);
                }
            });
        }

    }

    /**
     * Empty hook for subclasses. It runs when preparation begins or when setting the data source
     * fails.
     */
    protected void onPlayStart() {//开始准备播放
    }

    protected void onPlayPrepared() {//已准备完毕，可以开始播放
    }

    protected void stopPlay() {
        // The null check lets this run in play mode, where vv_live is never bound.
        if (vv_live != null) {
            vv_live.stop();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The stream is paused only when it is live and was started through startPublish. wantLive
        // stays true afterwards.
        if (getMode() == MODE_PLAY) {//主播
            if (isLiving()) {
                if (wantLive) {
                    pausePublish();
                }

            }
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Play mode keeps the streamer but stops the camera preview, switches to audio only and
        // pauses the player, and onResume undoes each step. Watch mode moves the player to the
        // background.
        if (getMode() == MODE_PLAY) {//主播
            mPublisher.onPause();
            mPublisher.stopCameraPreview();
            mPublisher.setAudioOnly(true);
            pausePlay();
        } else {
            vv_live.runInBackground(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A pending onPlayPrepared must not reach the destroyed screen.
        mHandler.removeMessages(0);
        // Each mode releases only the engine it created: play mode stops and releases the
        // streamer, and watch mode stops and releases the player.
        if (getMode() == MODE_PLAY) {//主播
            mPublisher.stopStream();
            mPublisher.release();
        } else {//用户
            stopPlay();
            vv_live.release();
        }
        super.onDestroy();
    }

    protected abstract String getRoomNumber();
}
