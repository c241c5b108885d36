/*
 * Stand-in for the social share/login SDK (a sign-in service, not rebuilt): it reports every
 * platform installed, authorises with a stable account per platform and reports a share as done.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
