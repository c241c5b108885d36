/*
 * Stand-in for the social share/login SDK (a sign-in service, not rebuilt): it reports every
 * platform installed, authorises with a stable account per platform and reports a share as done.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
