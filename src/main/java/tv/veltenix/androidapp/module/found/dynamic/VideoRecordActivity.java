/*
 * Records a short video from the camera with KSYStreamer and hands the file to
 * PublishVideoActivity. afterOnCreate configures preview and encoding, applies a beauty filter and
 * starts the camera preview. The start button records an .mp4 into DIR.TEMP, named after the user
 * id and a millisecond value. A 60-second TimeTask drives the circular progress and stops the
 * recording when it runs out, and pausing the screen mid-recording stops it too. Each stop passes
 * the path under "picpath" to the publish screen and closes this one; while isRecording is true,
 * the close button and back key do nothing.
 */
package tv.veltenix.androidapp.module.found.dynamic;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.wiget.InspectFrameLayout;
import com.ksyun.media.streamer.filter.audio.AudioFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.timecount.CountDownTimer;
import library.mlibrary.view.progress.circleprogressbar.CircleProgressBar;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.DIR;

public class VideoRecordActivity extends BaseActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    @Inject(R.id.glSurfaceView)
    protected GLSurfaceView mGLView;
    /**
     * Streamer holding the camera, preview, filters and recorder; created in afterOnCreate and
     * released in onDestroy.
     */
    private KSYStreamer mPublisher;
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.iv_light)
    private ImageView iv_light;
    @Inject(R.id.iv_camera)
    private ImageView iv_camera;
    @Inject(R.id.iv_start)
    private ImageView iv_start;
    @Inject(R.id.stopRL)
    private RelativeLayout stopRL;
    private boolean isLightOn;//闪光灯是否开启
    private String mFilePath;//本地视频保存地址
    private boolean isRecording = false;//录像状态
    @Inject(R.id.cpb_progress)
    private CircleProgressBar cpb_progress;
    @Inject(R.id.FL)
    private InspectFrameLayout FL;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_videorecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_start.setOnClickListener(this);
        stopRL.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_light.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing is ignored while recording; the user must stop first.
                if (!isRecording) {
                    finish();
                }
                break;
            case R.id.iv_light://闪光灯

                checkLight();
                break;
            case R.id.iv_camera:
                // Front camera: switches straight away. Back camera: the torch is turned off and
                // its icon reset first, since checkLight only allows the torch on the back camera.
                if (mPublisher.isFrontCamera()) {
                    mPublisher.switchCamera();
                } else {
                    if (isLightOn) {
                        mPublisher.toggleTorch(false);
                        isLightOn = false;
                        iv_light.setImageResource(R.drawable.light_videorecord_no);
                    }
                    mPublisher.switchCamera();
                }
                break;
            case R.id.iv_start:
                startRecord();
                break;
            case R.id.stopRL:
                stopRecord();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mPublisher = new KSYStreamer(this);
        mPublisher.setDisplayPreview(mGLView);
        mPublisher.setUrl("rtmp://xxx.xxx.xx/xxx/xxx?xxx=xxx.xxx.xxx");//推流rul
        mPublisher.setPreviewResolution(480, 0);
        mPublisher.setTargetResolution(480, 0);
        mPublisher.setPreviewFps(15f);
        mPublisher.setTargetFps(15f);
        mPublisher.setVideoKBitrate(600, 800, 400);
        mPublisher.setAudioSampleRate(44100);
        mPublisher.setAudioKBitrate(48); // 48kbps
        mPublisher.setEncodeMethod(3);
        mPublisher.setRotateDegrees(0);
        mPublisher.setCameraFacing(1);
        mPublisher.setFrontCameraMirror(true);
        //滤镜设置
        mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), ImgTexFilterMgt.KSY_FILTER_BEAUTY_PRO);
        // Takes the first filter of the list just set. Each ratio is changed only when the filter
        // reports support for it.
        ImgFilterBase filter = mPublisher.getImgTexFilterMgt().getFilter().get(0);
        if (filter.isGrindRatioSupported()) {
            // Grind and whiten keep their current values (factor 1.0), while ruddy is scaled to
            // 30%; for example, 0.5 becomes 0.15.
            filter.setGrindRatio(1.0f * filter.getGrindRatio());
        }
        if (filter.isWhitenRatioSupported()) {
            filter.setWhitenRatio(1.0f * filter.getWhitenRatio());
        }
        if (filter.isRuddyRatioSupported()) {
            filter.setRuddyRatio(0.3f * filter.getRuddyRatio());
        }
        // Clears the microphone and background-music audio filters; the cast selects the List
        // overload of setFilter for null.
        mPublisher.getAudioFilterMgt().setFilter((List<AudioFilterBase>) null);
        mPublisher.getBGMAudioFilterMgt().setFilter((List<AudioFilterBase>) null);

        mPublisher.setOnInfoListener(this);
        mPublisher.setOnErrorListener(this);

        // If the camera can't be opened, for example without permission, a toast is shown and the
        // screen closes.
        try {
            mPublisher.startCameraPreview();
        } catch (RuntimeException e) {
            showToastShort("打开相机失败，请检查是否开启相机权限");
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mPublisher.onResume();
    }

    @Override
    public void onPause() {
        // Leaving mid-recording goes through the stop button's handler, so the clip is stopped and
        // handed to the publish screen before the streamer pauses.
        if (isRecording) {
            stopRL.callOnClick();
        }
        mPublisher.onPause();
        super.onPause();
    }

    /**
     * Countdown for the current recording, kept so onDestroy can cancel it.
     */
    private TimeTask mTimeTask;

    // for OnInfoListener 接口回调
    public void onInfo(int what, int msg1, int msg2) {
    }

    // for OnErrorListener 接口回调
    public void onError(int what, int msg1, int msg2) {
    }

    /**
     * Caps a recording at 60 seconds and shows elapsed time on the circular bar. onStart marks
     * recording and sets the bar's range to 60000 ms. Each tick shows 60000 minus the time left;
     * for example, 45000 ms left shows 15000. onFinish triggers the stop button.
     */
    private class TimeTask extends CountDownTimer {
        public TimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            isRecording = true;
            cpb_progress.setProgress(0);
            cpb_progress.setMax(60 * 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            cpb_progress.setProgress((int) (60 * 1000 - millisUntilFinished));
        }

        @Override
        public void onFinish() {
            isRecording = false;
            stopRL.callOnClick();
            cpb_progress.setProgress(0);
        }
    }

    //开始录像
    private void startRecord() {
        // Creates the temp directory if it is missing. mkdir creates only the last level, so its
        // parent must already exist.
        File mediaStorageDir = new File(DIR.TEMP);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        // Path is DIR.TEMP, then userid, an underscore, CommonUtil.getCurrentMS and ".mp4". For
        // example, user 42 with 1000 gives ".../42_1000.mp4".
        mFilePath = mediaStorageDir + "/";
        mFilePath += App.getApp().getUserInfo().getUserid() + "_";
        mFilePath += CommonUtil.getCurrentMS() + ".mp4";
        mPublisher.startRecord(mFilePath);
        iv_start.setVisibility(View.INVISIBLE);
        stopRL.setVisibility(View.VISIBLE);
        // 60000 ms limit with a tick every 200 ms, so the bar moves five times a second.
        mTimeTask = new TimeTask(60 * 1000, 200);
        mTimeTask.start();
    }

    //结束录像并在新界面展示
    private void stopRecord() {
        // Stops the file recording; the path then goes out under "picpath", the key
        // PublishVideoActivity reads.
        mPublisher.stopRecord();
        iv_start.setVisibility(View.VISIBLE);
        stopRL.setVisibility(View.INVISIBLE);
        isRecording = false;

        Intent intentFB = new Intent(this, PublishVideoActivity.class);
        intentFB.putExtra("picpath", mFilePath);
        startActivity(intentFB);

        // This screen closes, so going back from the publish screen does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a countdown that is still running, so its onFinish can't trigger a stop after
        // the streamer is released.
        if (mTimeTask != null) {
            mTimeTask.cancel();
        }
        mPublisher.release();
        super.onDestroy();
    }


    /**
     * Toggles the torch on the back camera and keeps isLightOn and the icon in step. On the front
     * camera it only shows the off icon.
     */
    private void checkLight() {
        if (mPublisher.isFrontCamera()) {

            iv_light.setImageResource(R.drawable.light_videorecord_no);
        } else {
            if (isLightOn) {
                mPublisher.toggleTorch(false);
                isLightOn = false;
                iv_light.setImageResource(R.drawable.light_videorecord_no);

            } else {
                mPublisher.toggleTorch(true);
                isLightOn = true;
                iv_light.setImageResource(R.drawable.light_videorecord_on);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording, the same as the close button.
        if (!isRecording) {
            super.onBackPressed();
        }
    }


}
