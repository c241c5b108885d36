package tv.veltenix.androidapp.config;

import android.os.Environment;

/**
 * Folders on the external storage; each ends with a separator.
 */
public class DIR {
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bbvr/";
    public static final String DB = ROOT + "db/";
    public static final String CHAT = ROOT + "chat/";
}
