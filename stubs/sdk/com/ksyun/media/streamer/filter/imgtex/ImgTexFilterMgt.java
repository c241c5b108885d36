// Stand-in for the Kingsoft (KSY) streamer's image filter chain
// com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt: keeps the installed filters.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
    public static final int KSY_FILTER_BEAUTY_PRO = 23;

    private final List<ImgFilterBase> mFilters = new ArrayList<ImgFilterBase>();

    /** Installs the built-in filter of that id in place of the current ones (none for an unknown id). */
    public void setFilter(GLRender glRender, int type) {
        mFilters.clear();
        if (type == KSY_FILTER_BEAUTY_PRO) {
            mFilters.add(new ImgBeautyProFilter());
        }
    }

    /** Installs one filter in place of the current ones; null removes them all. */
    public void setFilter(ImgFilterBase filter) {
        mFilters.clear();
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    public List<ImgFilterBase> getFilter() {
        return new ArrayList<ImgFilterBase>(mFilters);
    }
}
