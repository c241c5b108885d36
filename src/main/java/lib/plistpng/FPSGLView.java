package lib.plistpng;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.flashsupport.glview.GLView;

/**
 * GL view for plist sprite sheets. While resumed, a main-thread tick at FPS moves every child on
 * by one frame and asks for a redraw. Children may be added and removed from any thread, also
 * from an end callback that runs inside the tick.
 */
public class FPSGLView extends GLView {
    private static final int FPS = 15;

    private final List<DisplayBase> mDisplayList = new ArrayList<>();
    private final Handler mTickHandler = new Handler(Looper.getMainLooper());
    private boolean mTicking;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            for (DisplayBase b : children()) {
                b.updateSpriteFrame();
            }
            requestRender();
            if (mTicking) {
                mTickHandler.postDelayed(this, 1000L / FPS);
            }
        }
    };

    public FPSGLView(Context context) {
        super(context);
    }

    public FPSGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onGLDraw(lib.flashsupport.ICanvasGL canvas) {
        for (DisplayBase b : children()) {
            b.draw(canvas);
        }
    }

    /**
     * A sorted copy, so callbacks may change the list while it is walked.
     */
    private List<DisplayBase> children() {
        List<DisplayBase> copy;
        synchronized (mDisplayList) {
            copy = new ArrayList<>(mDisplayList);
        }
        Collections.sort(copy);
        return copy;
    }

    public void addChild(DisplayBase displayBase) {
        displayBase.setUp(SystemClock.uptimeMillis());
        synchronized (mDisplayList) {
            mDisplayList.add(displayBase);
        }
    }

    public void removeChild(DisplayBase displayBase) {
        displayBase.disable();
        synchronized (mDisplayList) {
            mDisplayList.remove(displayBase);
        }
        requestRender();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mTicking) {
            mTicking = true;
            mTickHandler.post(mTick);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mTicking = false;
        mTickHandler.removeCallbacks(mTick);
    }
}
