package lib.flashsupport.drawer;

import android.graphics.Paint;
import android.os.SystemClock;

import lib.flashsupport.ICanvasGL;

/**
 * Base of the flash drawers: the plist drawer base, drawing on the flash canvas and advancing by
 * elapsed milliseconds.
 */
public abstract class BaseDrawer extends lib.plistpng.drawer.BaseDrawer {
    private long mLastTick;

    public BaseDrawer(Paint paint) {
        super(paint);
    }

    protected abstract void draw(ICanvasGL canvas, float x, float y, int alpha);

    /**
     * The GL views always hand over their CanvasGL, which is a flash canvas.
     */
    @Override
    protected void draw(lib.plistpng.ICanvasGL canvas, float x, float y, int alpha) {
        draw((ICanvasGL) canvas, x, y, alpha);
    }

    public abstract void updateSpriteFrame(double delta);

    /**
     * A tick without a time (FPSGLView's): moves on by the time since the previous tick.
     */
    @Override
    public void updateSpriteFrame() {
        long now = SystemClock.uptimeMillis();
        updateSpriteFrame(mLastTick == 0 ? 0 : now - mLastTick);
        mLastTick = now;
    }
}
