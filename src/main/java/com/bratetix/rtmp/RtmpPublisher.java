package com.bratetix.rtmp;

/**
 * An RTMP stream publisher; the app only uses its callback contract.
 */
public interface RtmpPublisher {

    /** Stream state callbacks of a publisher. */
    interface EventHandler {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming(String msg);

        void onRtmpAudioStreaming(String msg);

        void onRtmpStopped(String msg);

        void onRtmpDisconnected(String msg);

        void onRtmpOutputFps(double fps);

        void onRtmpException(Throwable e);
    }
}
