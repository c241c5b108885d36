/*
 * Base for drawers that wraps a subclass's positioned, alpha-only draw in a scale and a rotation.
 * The public draw saves the canvas, scales about the scale registration point, rotates about the
 * rotate registration point, calls the abstract draw, then restores the canvas.
 */
package lib.plistpng.drawer;

import android.graphics.Paint;

import lib.plistpng.Drawer;
import lib.plistpng.ICanvasGL;

public abstract class BaseDrawer implements Drawer {

    protected final Paint mPaint;

    protected float mScaleRegistrationX = 0.0f;
    protected float mScaleRegistrationY = 0.0f;

    protected float mRotateRegistrationX = 0.0f;
    protected float mRotateRegistrationY = 0.0f;

    public BaseDrawer(Paint paint) {
        mPaint = paint;
    }

    protected void setScaleRegistration(float x, float y) {
        mScaleRegistrationX = x;
        mScaleRegistrationY = y;
    }

    protected void setRotateRegistration(float x, float y) {
        mRotateRegistrationX = x;
        mRotateRegistrationY = y;
    }

    // 按位置与透明度绘制
    protected abstract void draw(ICanvasGL canvas, float x, float y, int alpha);

    @Override
    public void draw(ICanvasGL canvas, float x, float y, int alpha, float sx, float sy, float rotation) {
        canvas.save();
        // Registration points are relative to the draw position: registration (10,20) drawn at
        // (100,50) scales about (110,70).
        canvas.scale(sx, sy, mScaleRegistrationX + x, mScaleRegistrationY + y);
        canvas.rotate(rotation, mRotateRegistrationX + x, mRotateRegistrationY + y);
        draw(canvas, x, y, alpha);
        canvas.restore();
    }
}
