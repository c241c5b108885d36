// Stand-in for the Kingsoft (KSY) streamer's image filter base
// com.ksyun.media.streamer.filter.imgtex.ImgFilterBase: the beauty ratios (0..1) a filter keeps.
// No frames pass through it. A filter supports none of them unless a subclass says so.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {
    private float mGrindRatio;
    private float mWhitenRatio;
    private float mRuddyRatio;

    protected ImgFilterBase(float grind, float whiten, float ruddy) {
        mGrindRatio = grind;
        mWhitenRatio = whiten;
        mRuddyRatio = ruddy;
    }

    public boolean isGrindRatioSupported() {
        return false;
    }

    public boolean isWhitenRatioSupported() {
        return false;
    }

    public boolean isRuddyRatioSupported() {
        return false;
    }

    public float getGrindRatio() {
        return mGrindRatio;
    }

    public void setGrindRatio(float ratio) {
        mGrindRatio = clamp(ratio);
    }

    public float getWhitenRatio() {
        return mWhitenRatio;
    }

    public void setWhitenRatio(float ratio) {
        mWhitenRatio = clamp(ratio);
    }

    public float getRuddyRatio() {
        return mRuddyRatio;
    }

    public void setRuddyRatio(float ratio) {
        mRuddyRatio = clamp(ratio);
    }

    private static float clamp(float ratio) {
        return Math.max(0f, Math.min(1f, ratio));
    }
}
