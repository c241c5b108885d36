// Stand-in for the Kingsoft (KSY) beauty filter com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter
// (filter id 23, KSY_FILTER_BEAUTY_PRO): supports grind, whiten and ruddy, each starting at 0.5.
package com.ksyun.media.streamer.filter.imgtex;

public class ImgBeautyProFilter extends ImgFilterBase {

    public ImgBeautyProFilter() {
        super(0.5f, 0.5f, 0.5f);
    }

    @Override
    public boolean isGrindRatioSupported() {
        return true;
    }

    @Override
    public boolean isWhitenRatioSupported() {
        return true;
    }

    @Override
    public boolean isRuddyRatioSupported() {
        return true;
    }
}
