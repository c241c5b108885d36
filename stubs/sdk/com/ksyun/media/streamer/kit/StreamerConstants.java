// Stand-in for the Kingsoft (KSY) streamer constants com.ksyun.media.streamer.kit.StreamerConstants:
// the info and error codes the streamer stand-in reports.
package com.ksyun.media.streamer.kit;

public class StreamerConstants {
    public static final int KSY_STREAMER_OPEN_STREAM_SUCCESS = 0;
    public static final int KSY_STREAMER_OPEN_FILE_SUCCESS = 1;
    public static final int KSY_STREAMER_CAMERA_INIT_DONE = 1000;
    public static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -1006;
    public static final int KSY_STREAMER_ERROR_CONNECT_BREAKED = -1007;
}
