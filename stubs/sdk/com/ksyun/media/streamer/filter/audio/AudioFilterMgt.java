// Stand-in for the Kingsoft (KSY) streamer's audio filter chain
// com.ksyun.media.streamer.filter.audio.AudioFilterMgt: keeps the installed filters.
package com.ksyun.media.streamer.filter.audio;

import java.util.ArrayList;
import java.util.List;

public class AudioFilterMgt {
    private final List<AudioFilterBase> mFilters = new ArrayList<AudioFilterBase>();

    /** Replaces the installed filters; null removes them all. */
    public void setFilter(List<AudioFilterBase> filters) {
        mFilters.clear();
        if (filters != null) {
            mFilters.addAll(filters);
        }
    }
}
