// Stand-in for the Kingsoft (KSY) streamer's audio filter base
// com.ksyun.media.streamer.filter.audio.AudioFilterBase: only a type; no audio is processed.
package com.ksyun.media.streamer.filter.audio;

public abstract class AudioFilterBase {
}
