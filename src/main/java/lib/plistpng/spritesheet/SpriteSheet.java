/*
 * Keeps a cursor into a list of FrameInfo entries and copies the entry under it into public fields
 * for a drawer to read. The constructor shows frame 0, updateFrame moves the cursor one step per
 * call, and showFrame is the only writer of the frame fields.
 */
package lib.plistpng.spritesheet;

import java.util.ArrayList;

import lib.plistpng.callback.AnimCallBack;
import lib.plistpng.entity.FrameInfo;

/**
 * Steps through plist frames, exposing the current one in the public fields the drawer reads.
 * Without spriteLoop the frames play spriteLoopNum times (at least once); then the sheet stops on
 * its last frame and calls the finish callback once.
 */
public class SpriteSheet {
    public boolean spriteLoop;
    /**
     * Counted in passes. Values below 1 act as 1, and it is ignored while spriteLoop is true
     * because the || stops before mLoops changes.
     */
    public int spriteLoopNum;

    /**
     * From bmpPath to currentRotate the fields mirror the current FrameInfo; with an empty list
     * they keep their defaults.
     */
    public String bmpPath;
    public float dx;
    public float dy;
    public float currentFrameWidth;
    public float currentFrameHeight;
    public float currentTransX;
    public float currentTransY;
    public float currentOffX;
    public float currentOffY;
    public boolean currentRotate;
    public float scale = 1f;
    /** Source size of the frames. */
    public float realWidth;
    public float realHeight;

    private final ArrayList<FrameInfo> mFrames;
    private int mIndex;
    private int mLoops;
    private boolean mPause;
    /**
     * Once set, nothing here clears it, so updateFrame returns at once from then on.
     */
    private boolean mFinished;
    private AnimCallBack mFinishCallback;

    public SpriteSheet(float frameWidth, float frameHeight, ArrayList<FrameInfo> frameInfos) {
        realWidth = frameWidth;
        realHeight = frameHeight;
        mFrames = frameInfos == null ? new ArrayList<FrameInfo>() : frameInfos;
        showFrame(0);
    }

    public void setSpriteSheetFinishCallback(AnimCallBack callBack) {
        mFinishCallback = callBack;
    }

    public void setSpritePause(boolean pause) {
        mPause = pause;
    }

    public boolean isSpritePause() {
        return mPause;
    }

    public synchronized void updateFrame() {
        if (mPause || mFinished) {
            return;
        }
        // With 3 frames and spriteLoopNum 2, calls move the shown frame from 0 to 1, 2, 0, 1, 2
        // and the sixth call finishes, leaving frame 2 shown; an empty list without spriteLoop
        // finishes on the first call.
        if (mIndex + 1 < mFrames.size()) {
            showFrame(mIndex + 1);
        } else if (spriteLoop || ++mLoops < Math.max(1, spriteLoopNum)) {
            showFrame(0);
        } else {
            mFinished = true;
            if (mFinishCallback != null) {
                mFinishCallback.call();
            }
        }
    }

    private void showFrame(int index) {
        mIndex = index;
        if (index >= mFrames.size()) {
            return;
        }
        FrameInfo f = mFrames.get(index);
        bmpPath = f.png;
        dx = f.x;
        dy = f.y;
        currentFrameWidth = f.width;
        currentFrameHeight = f.height;
        currentOffX = f.offx;
        currentOffY = f.offy;
        currentTransX = f.transx;
        currentTransY = f.transy;
        currentRotate = f.rotated;
    }
}
