/*
 * Draws the current frame of a sprite sheet animation onto an ICanvasGL and throttles how often
 * frames advance. The source rectangle comes from the sheet's dx/dy and current frame size. The
 * destination bounds come from the sheet's offsets and translation times a scale. When no bitmap
 * string is given, the scale is fitted to the canvas width, and vertical placement follows the
 * gravity setting and maxBottom. updateSpriteFrame advances the sheet once every mFrequency calls,
 * and the fluent setters configure looping, the end callback and registration points.
 */
package lib.plistpng.drawer;

import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import lib.plistpng.ICanvasGL;
import lib.plistpng.callback.AnimCallBack;
import lib.plistpng.entity.FrameInfo;
import lib.plistpng.spritesheet.SpriteSheet;

public class SpriteSheetDrawer extends BaseDrawer {

    // 顶对齐
    public static int CANVAS_GRAVITY_TOP = 0;

    //中心对齐
    public static int CANVAS_GRAVITY_CENTER = 1;

    //底对齐
    public static int CANVAS_GRAVITY_BOTTOM = 2;

    //绘制
    private int mDrawingNum = 1;

    //更新频率
    private int mFrequency = 1;

    /**
     * One of the CANVAS_GRAVITY constants; read only on the canvas-fitting path, when mBitmap is
     * null.
     */
    private int mCanvasGravity;

    /**
     * Source rectangle inside the bitmap, reused and overwritten on every draw.
     */
    private final Rect mBitmapRect;

    /**
     * Bitmap key passed to drawBitmap; when null, the sheet's bmpPath is drawn instead and the
     * scale is fitted to the canvas.
     */
    private String mBitmap;

    /**
     * Destination rectangle on the canvas, reused and overwritten on every draw.
     */
    private final Rect mBounds;

    private SpriteSheet mSpriteSheet;

    /**
     * Unscaled bottom limit; with the default -1 and a positive scale, the scaled value never
     * exceeds the canvas height, so the clamp in draw does not apply.
     */
    private float maxBottom;

    private float mBitmapDpWidth;

    private float mBitmapDpHeight;


    public SpriteSheetDrawer(@NonNull String bitmap, @NonNull SpriteSheet spriteSheet) {
        super(new Paint());
        mCanvasGravity = CANVAS_GRAVITY_BOTTOM;
        maxBottom = -1f;
        mBitmap = bitmap;
        mSpriteSheet = spriteSheet;
        mBitmapRect = new Rect();
        mBounds = new Rect();
    }

    public SpriteSheetDrawer(String bitmap, float frameWidth, float frameHeight, ArrayList<FrameInfo> frameInfos) {
        this(bitmap, new SpriteSheet(frameWidth, frameHeight, frameInfos));
    }

    /**
     * A null bitmap makes draw take the canvas-fitting path and draw the sheet's bmpPath.
     */
    public SpriteSheetDrawer(float maxBottom, float frameWidth, float frameHeight, ArrayList<FrameInfo> frameInfos) {
        this(null, new SpriteSheet(frameWidth, frameHeight, frameInfos));
        this.maxBottom = maxBottom;
    }

    public SpriteSheetDrawer(float maxBottom, float frameWidth, float frameHeight, int canvasGravity, ArrayList<FrameInfo> frameInfos) {
        this(null, new SpriteSheet(frameWidth, frameHeight, frameInfos));
        this.maxBottom = maxBottom;
        this.mCanvasGravity = canvasGravity;
    }

    public SpriteSheetDrawer spriteLoop(boolean loop) {
        mSpriteSheet.spriteLoop = loop;
        return this;
    }

    public SpriteSheetDrawer frequency(int fr) {
        mFrequency = fr;
        return this;
    }

    public SpriteSheetDrawer spriteLoopNum(int loop) {
        mSpriteSheet.spriteLoopNum = loop;
        return this;
    }

    public SpriteSheetDrawer spriteAnimationEndCallBack(AnimCallBack animCallBack) {
        mSpriteSheet.setSpriteSheetFinishCallback(animCallBack);
        return this;
    }

    public SpriteSheetDrawer scaleRegistration(float x, float y) {
        setScaleRegistration(x, y);
        return this;
    }

    public SpriteSheetDrawer rotateRegistration(float x, float y) {
        setRotateRegistration(x, y);
        return this;
    }

    public void spritePause(boolean status) {
        mSpriteSheet.setSpritePause(status);
    }

    public boolean isSpritePause() {
        return mSpriteSheet.isSpritePause();
    }

    @Override
    protected void draw(ICanvasGL canvas, float x, float y, int alpha) {

        // Without a bitmap key or sheet path, nothing is drawn.
        if (mBitmap != null || mSpriteSheet.bmpPath != null) {
            mPaint.setAlpha(alpha);

            // Float sheet coordinates are truncated to int for the source rectangle.
            mBitmapRect.set((int) mSpriteSheet.dx, (int) mSpriteSheet.dy,
                    (int) (mSpriteSheet.dx + mSpriteSheet.currentFrameWidth),
                    (int) (mSpriteSheet.dy + mSpriteSheet.currentFrameHeight));
            // The sheet's own vertical offset is used unchanged when a bitmap key was given.
            float trany = mSpriteSheet.currentTransY;
            if (mBitmap == null) { // 自适应canvas
                // Fit the frame to the canvas width, e.g. canvas 1080 wide and realWidth 540 give
                // scale 2.
                mSpriteSheet.scale = canvas.getWidth() / mSpriteSheet.realWidth;

                // With canvas height 1920 and scaled height 1600, top gravity gives trany 0,
                // center gives 160 and bottom gives 320.
                float height = mSpriteSheet.scale * mSpriteSheet.realHeight;
                //顶对齐
                if (mCanvasGravity == CANVAS_GRAVITY_TOP) {
                    trany = 0;
                } else if (mCanvasGravity == CANVAS_GRAVITY_CENTER) {
                    trany = (canvas.getHeight() - height) / 2.0f;
                } else if (mCanvasGravity == CANVAS_GRAVITY_BOTTOM) {
                    trany = canvas.getHeight() - height; // 底对齐
                }

                // Shift up so the scaled maxBottom lands on the canvas bottom: maxBottom 1000,
                // scale 2 and height 1920 give trany -80.
                if (maxBottom * mSpriteSheet.scale > canvas.getHeight()) {
                    trany = canvas.getHeight() - maxBottom * mSpriteSheet.scale; // 超过了底边。
                }
            }

            // For a rotated frame the canvas is turned -90 degrees and the bounds are built in
            // that turned space, with offY driving x and offX driving y. The rotation and
            // translation are not undone here; the save/restore in BaseDrawer's public draw
            // surrounds them.
            if (mSpriteSheet.currentRotate) {

                // The pivot lies on the diagonal at half the longer real side, scaled.
                if (mSpriteSheet.realWidth > mSpriteSheet.realHeight) {
                    canvas.rotate(-90f, mSpriteSheet.realWidth * mSpriteSheet.scale / 2.0f,
                            mSpriteSheet.realWidth * mSpriteSheet.scale / 2.0f);
                    mBounds.set(
                            (int) ((mSpriteSheet.realWidth - (mSpriteSheet.currentOffY + mSpriteSheet.currentFrameWidth)) * mSpriteSheet.scale + x),
                            (int) (mSpriteSheet.currentOffX * mSpriteSheet.scale + y),
                            (int) ((mSpriteSheet.realWidth - (mSpriteSheet.currentOffY + mSpriteSheet.currentFrameWidth)) * mSpriteSheet.scale + x
                                    + mSpriteSheet.currentFrameWidth * mSpriteSheet.scale),
                            (int) (mSpriteSheet.currentOffX * mSpriteSheet.scale + y
                                    + mSpriteSheet.currentFrameHeight * mSpriteSheet.scale)
                    );
                } else {
                    canvas.rotate(-90f, mSpriteSheet.realHeight * mSpriteSheet.scale / 2.0f,
                            mSpriteSheet.realHeight * mSpriteSheet.scale / 2.0f);
                    mBounds.set((int) ((mSpriteSheet.realHeight - (mSpriteSheet.currentOffY + mSpriteSheet.currentFrameWidth)) * mSpriteSheet.scale + x),
                            (int) (mSpriteSheet.currentOffX * mSpriteSheet.scale + y),
                            (int) ((mSpriteSheet.realHeight - (mSpriteSheet.currentOffY + mSpriteSheet.currentFrameWidth)) * mSpriteSheet.scale + x + mSpriteSheet.currentFrameWidth
                                    * mSpriteSheet.scale),
                            (int) (mSpriteSheet.currentOffX * mSpriteSheet.scale + y + mSpriteSheet.currentFrameHeight * mSpriteSheet.scale)
                    );
                }

                // After the -90 degree turn the axes are swapped, so the vertical offset goes in
                // as x and currentTransX as y.
                canvas.translate(-trany, mSpriteSheet.currentTransX);
            } else {
                // Unrotated frame: position plus translation plus scaled offset, with the scaled
                // frame size as width and height.
                mBounds.set(
                        (int) (x + mSpriteSheet.currentTransX + mSpriteSheet.currentOffX * mSpriteSheet.scale),
                        (int) (y + trany + mSpriteSheet.currentOffY * mSpriteSheet.scale),
                        (int) (x + mSpriteSheet.currentTransX + mSpriteSheet.currentOffX * mSpriteSheet.scale + mSpriteSheet.currentFrameWidth
                                * mSpriteSheet.scale),
                        (int) (y + trany + mSpriteSheet.currentOffY * mSpriteSheet.scale + mSpriteSheet.currentFrameHeight
                                * mSpriteSheet.scale));
            }
            // An explicit bitmap key takes precedence over the sheet's bmpPath.
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, mBitmapRect, mBounds);
            } else if (mSpriteSheet.bmpPath != null) {
                canvas.drawBitmap(mSpriteSheet.bmpPath, mBitmapRect, mBounds);
            }
        }
    }

    /**
     * Synchronized on this drawer, so concurrent calls cannot interleave updates to the counter.
     */
    @Override
    public synchronized void updateSpriteFrame() {

        // 更新帧
        if (mDrawingNum != mFrequency) {
            mDrawingNum++;
        } else {
            mDrawingNum = 1;
            mSpriteSheet.updateFrame();
        }
    }
}
