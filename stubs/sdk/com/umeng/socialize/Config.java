/*
 * Stand-in for the social share/login SDK (a sign-in service, not rebuilt): it reports every
 * platform installed, authorises with a stable account per platform and reports a share as done.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static String REDIRECT_URL;
    public static Dialog dialog;
    public static Dialog wxdialog;
}
