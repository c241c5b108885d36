// Stand-in for the Kingsoft (KSY) publisher kit com.ksyun.media.streamer.kit.KSYStreamer: a camera
// and RTMP publisher without media. startCameraPreview reports "camera init done", startStream
// reports "stream opened" (or "connect failed" without a URL), breakStream drops a running stream as
// a lost network does, and a recording writes a small MP4 header file at the asked path when it
// stops. Callbacks arrive on the main thread. Capture and encoder settings are accepted and have
// nothing to act on.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ksyun.media.streamer.filter.audio.AudioFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KSYStreamer {
    private static final String TAG = "KSYStreamer";
    private static final int FACING_BACK = 0;
    private static final int FACING_FRONT = 1;
    /** An MP4 file type box (isom, mp41): what a recording leaves behind without media. */
    private static final byte[] MP4_HEADER = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private final AudioFilterMgt mAudioFilterMgt = new AudioFilterMgt();
    private final AudioFilterMgt mBGMAudioFilterMgt = new AudioFilterMgt();
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private String mUrl;
    private String mRecordPath;
    private int mCameraFacing = FACING_BACK;
    private boolean mPreviewing;
    private boolean mStreaming;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initBitrate, int maxBitrate, int minBitrate) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioKBitrate(int bitrate) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setAudioOnly(boolean audioOnly) {
    }

    public void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public AudioFilterMgt getAudioFilterMgt() {
        return mAudioFilterMgt;
    }

    public AudioFilterMgt getBGMAudioFilterMgt() {
        return mBGMAudioFilterMgt;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void startCameraPreview() {
        if (!mPreviewing) {
            mPreviewing = true;
            postInfo(StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE);
        }
    }

    public void stopCameraPreview() {
        mPreviewing = false;
    }

    /** The activity came back: the camera opens again on the next startCameraPreview. */
    public void onResume() {
    }

    /** The activity went away: the preview is given up. */
    public void onPause() {
        mPreviewing = false;
    }

    public boolean isFrontCamera() {
        return mCameraFacing == FACING_FRONT;
    }

    public void switchCamera() {
        mCameraFacing = isFrontCamera() ? FACING_BACK : FACING_FRONT;
    }

    /** Only the back camera has a torch; false when it cannot be switched. */
    public boolean toggleTorch(boolean open) {
        return !isFrontCamera();
    }

    public boolean startStream() {
        if (mStreaming) {
            return false;
        }
        if (TextUtils.isEmpty(mUrl)) {
            postError(StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED);
            return false;
        }
        mStreaming = true;
        postInfo(StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS);
        return true;
    }

    public boolean stopStream() {
        boolean wasStreaming = mStreaming;
        mStreaming = false;
        return wasStreaming;
    }

    /** The network drops the running stream: publishing stops and the break is reported. */
    public void breakStream() {
        if (mStreaming) {
            mStreaming = false;
            postError(StreamerConstants.KSY_STREAMER_ERROR_CONNECT_BREAKED);
        }
    }

    public boolean startRecord(String path) {
        if (mRecordPath != null || TextUtils.isEmpty(path)) {
            return false;
        }
        mRecordPath = path;
        postInfo(StreamerConstants.KSY_STREAMER_OPEN_FILE_SUCCESS);
        return true;
    }

    /** Ends the recording and leaves the file at the path given to startRecord. */
    public void stopRecord() {
        if (mRecordPath == null) {
            return;
        }
        File file = new File(mRecordPath);
        mRecordPath = null;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(MP4_HEADER);
        } catch (IOException e) {
            Log.w(TAG, "recording not written: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Drops pending callbacks and listeners; the streamer is not used afterwards. */
    public void release() {
        mMainHandler.removeCallbacksAndMessages(null);
        mOnInfoListener = null;
        mOnErrorListener = null;
        mStreaming = false;
        mPreviewing = false;
        mRecordPath = null;
    }

    private void postInfo(final int what) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(what, 0, 0);
                }
            }
        });
    }

    private void postError(final int what) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(what, 0, 0);
                }
            }
        });
    }
}
