// Stand-in for the Kingsoft (KSY) streamer's GL context com.ksyun.media.streamer.util.gles.GLRender:
// only passed from the streamer to its filter manager; nothing is rendered.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
