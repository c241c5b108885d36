/*
 * Draws the current frame of a sprite sheet's default animation onto a GL canvas. Each key frame
 * of that frame is drawn from its texture file, placed relative to the canvas centre and sized by
 * the DPI rate, and each file's measured size is cached by path. The chained setters write
 * straight into the shared SpriteSheet, so other holders of the same sheet see the changes.
 * updateSpriteFrame advances the sheet once every mFrequency calls.
 */
package lib.flashsupport.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import lib.flashsupport.CanvasGL;
import lib.flashsupport.ICanvasGL;
import lib.flashsupport.callback.AnimCallBack;
import lib.flashsupport.entity.AnimData;
import lib.flashsupport.entity.KeyFrameData;
import lib.flashsupport.spritesheet.SpriteSheet;

public class SpriteSheetDrawer extends BaseDrawer {
    private final Rect mBitmapRect;
    private final Rect mBounds;

    private SpriteSheet mSpriteSheet;
    private float mBitmapDpWidth;
    private float mBitmapDpHeight;

    /**
     * Counts calls to updateSpriteFrame since the sheet last advanced, running from 1 up to
     * mFrequency.
     */
    private int mDrawingNum = 1;
    private int mFrequency = 1;

    private float mDPIRate = -1;
    /**
     * Maps a texture path to its displayed width and height (image pixels times mDPIRate), filled
     * the first time draw meets that path.
     */
    private HashMap<String, PointF> mWHs;

    public SpriteSheetDrawer(@NonNull SpriteSheet sheet,float dpirate) {
        super(new Paint());
        if (mWHs == null){
            mWHs = new HashMap<>();
        }
        this.mSpriteSheet = sheet;
        mBitmapRect = new Rect();
        mBounds = new Rect();
        mDPIRate = dpirate;
    }

    /**
     * Set whether the frame is loop
     */
    public SpriteSheetDrawer spriteLoop(boolean toloop) {
        mSpriteSheet.spriteLoop = toloop;
        return this;
    }

    /**
     * Set the number of frames played, the number of updates to play a frame
     */
    public SpriteSheetDrawer frequency(int num) {
        mFrequency = num;
        return this;
    }

    /**
     * Set the number of loops
     */
    public SpriteSheetDrawer spriteLoopNum(int num) {
        mSpriteSheet.spriteLoopNum = num;
        return this;
    }

    /**
     * Set the callback when animation finish
     */
    public SpriteSheetDrawer spriteAnimationEndCallBack(AnimCallBack callBack) {
        mSpriteSheet.setSpriteSheetFinishCallback(callBack);
        return this;
    }

    /**
     * Set scaling anchor point
     */
    public SpriteSheetDrawer scaleRegistration(float percentX, float percentY) {
        setScaleRegistration(percentX, percentY);
        return this;
    }

    /**
     * Set rotation anchor point
     */
    public SpriteSheetDrawer rotateRegistration(float percentX, float percentY) {
        setRotateRegistration(percentX, percentY);
        return this;
    }

    public void spritePause(boolean pause) {
        mSpriteSheet.setSpritePause(pause);
    }

    public boolean isSpritePause() {
        return mSpriteSheet.isSpritePause();
    }

    @Override
    protected void draw(ICanvasGL canvas, float offsetX, float offsetY, int alpha) {
        // The frame number is used as a string key, so a frame with no key frames gives null and
        // nothing is drawn.
        AnimData animData = mSpriteSheet.mParsedData.get(mSpriteSheet.defaultAnim);
        ArrayList<KeyFrameData> keyFrames = animData.keyFrameData.get(mSpriteSheet.currentFrame + "");
        if (keyFrames != null) {
            // Walks the list backwards, so the first key frame is drawn last and ends up on top.
            for (int ci = keyFrames.size() - 1; ci >= 0; ci--) {
                KeyFrameData keyFrame = keyFrames.get(ci);
                String tex = keyFrame.texName;
                File f = new File(tex);
                // Key frames whose texture file is not on disk are skipped without drawing.
                if (f.exists()) {
                    PointF wh = mWHs.get(tex);
                    if (wh == null){
                        // Only read the image bounds, no pixel data is decoded
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        newOpts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(tex, newOpts);
                        wh = new PointF();
                        // For example, a 200x100 image at rate 1.5 is cached as 300x150.
                        wh.x = newOpts.outWidth * mDPIRate;
                        wh.y = newOpts.outHeight * mDPIRate;
                        mWHs.put(tex,wh);
                    }
                    canvas.save();
                    // Moves the origin to the canvas centre plus the scaled key-frame offset, with
                    // y negated so a positive y moves the image up.
                    canvas.translate((int)(keyFrame.x * mDPIRate + canvas.getWidth() / 2) , (int)((-keyFrame.y) * mDPIRate + canvas.getHeight() / 2));
                    CanvasGL.BitmapMatrix matrix = new CanvasGL.BitmapMatrix();
                    matrix.postRotate(keyFrame.skewY,keyFrame.skewX);
                    canvas.setMatrix(matrix);
                    canvas.scale(keyFrame.sx, keyFrame.sy);
                    // Shifts back by half the displayed size, so the image is centred on the
                    // key-frame point and the scale acts about its middle.
                    canvas.translate(-wh.x * 0.5f, -wh.y * 0.5f);
                    // The source is in texture pixels, so the scaling by mDPIRate is taken out.
                    mBitmapRect.set(0, 0, Math.round(wh.x / mDPIRate), Math.round(wh.y / mDPIRate));
                    // The destination uses the DPI-scaled size, so a 200x100 source at rate 1.5
                    // fills 300x150.
                    mBounds.set(0, 0, (int) wh.x, (int) wh.y);
                    canvas.setAlpha((int) keyFrame.alpha);
                    canvas.drawBitmap(tex, mBitmapRect, mBounds);
                    // Pairs with the save above, so this key frame's transform and alpha do not
                    // carry into the next one.
                    canvas.restore();
                }
            }
        }
    }


    /**
     * Converts degrees to radians; 180 gives about 3.1416.
     */
    private double angleToRadians(float angle) {
        return 0.01745329252 * angle;
    }

    @Override
    public synchronized void updateSpriteFrame(double delta) {
        // With mFrequency 3, the first two calls only count and the third resets the counter and
        // advances the sheet; only that call's delta reaches the sheet.
        if (mDrawingNum != mFrequency) {
            mDrawingNum++;
        } else {
            mDrawingNum = 1;
            mSpriteSheet.updateFrame(delta);
        }
    }

}
