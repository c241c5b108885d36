// Stand-in for the Kingsoft (KSY) + Agora link-mic kit
// com.ksyun.media.diversity.agorastreamer.agora.kit.KSYAgoraStreamer: the publisher of KSYStreamer
// plus an RTC call on a named channel. No media is exchanged; the screen layout and the speaker
// volume have nothing to act on. The app registers no RTC listener, so no RTC event is reported.
package com.ksyun.media.diversity.agorastreamer.agora.kit;

import android.content.Context;

import com.ksyun.media.streamer.kit.KSYStreamer;

public class KSYAgoraStreamer extends KSYStreamer {
    private String mRTCChannel;

    public KSYAgoraStreamer(Context context) {
        super(context);
    }

    /** Joins the channel unless already in a call. */
    public void startRTC(String channel) {
        if (mRTCChannel == null) {
            mRTCChannel = channel;
        }
    }

    public void stopRTC() {
        mRTCChannel = null;
    }

    public void setRTCMainScreen(int mainScreenType) {
    }

    public void setRTCMainScreenRect(float left, float top, float width, float height, int mode) {
    }

    public void setRTCSubScreenRect(float left, float top, float width, float height, int mode) {
    }

    public void setSpeakerphoneVolume(float volume) {
    }

    @Override
    public void release() {
        stopRTC();
        super.release();
    }
}
