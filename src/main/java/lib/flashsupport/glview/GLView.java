package lib.flashsupport.glview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lib.flashsupport.CanvasGL;
import lib.flashsupport.ICanvasGL;

/**
 * A transparent GL surface above the window whose subclasses paint each frame on a CanvasGL.
 * While no GL surface renders (not yet created, destroyed, or no GL at all as under Robolectric)
 * requestRender draws the frame on the main thread on a canvas without GL, so the drawing code
 * still runs and nothing waits for a surface.
 */
public abstract class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final CanvasGL mCanvas = new CanvasGL();
    private final CanvasGL mIdleCanvas = new CanvasGL();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mSurfaceReady;

    private final Runnable mIdleDraw = new Runnable() {
        @Override
        public void run() {
            mIdleCanvas.setSize(getWidth(), getHeight());
            mIdleCanvas.beginFrame();
            onGLDraw(mIdleCanvas);
            mIdleCanvas.endFrame();
        }
    };

    public GLView(Context context) {
        super(context);
        init();
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets up a translucent ES 2.0 surface on top and this view as its renderer; subclasses call
     * super first.
     */
    protected void init() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderer(this);
    }

    protected abstract void onGLDraw(ICanvasGL canvas);

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mCanvas.onSurfaceCreated();
        mSurfaceReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mCanvas.setSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mCanvas.beginFrame();
        onGLDraw(mCanvas);
        mCanvas.endFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        super.surfaceDestroyed(holder);
    }

    @Override
    public void requestRender() {
        if (mSurfaceReady) {
            super.requestRender();
        } else {
            mMainHandler.removeCallbacks(mIdleDraw);
            mMainHandler.post(mIdleDraw);
        }
    }
}
