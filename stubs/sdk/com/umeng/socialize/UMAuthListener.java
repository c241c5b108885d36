/*
 * Stand-in for the social share/login SDK (a sign-in service, not rebuilt): it reports every
 * platform installed, authorises with a stable account per platform and reports a share as done.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
