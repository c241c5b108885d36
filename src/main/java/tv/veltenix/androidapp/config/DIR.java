package tv.veltenix.androidapp.config;

import android.os.Environment;

import java.io.File;

/**
 * Folders on the external storage; each ends with a separator. Everything under CACHE may be
 * deleted (the settings screen clears it); the folders are made when the class loads.
 */
public class DIR {
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bbvr/";
    public static final String DB = ROOT + "db/";
    public static final String CHAT = ROOT + "chat/";
    public static final String CACHE = ROOT + "cache/";
    /** unpacked gift animations, one folder per gift id */
    public static final String ROOM = CACHE + "room/";
    /** gift downloads until they are complete */
    public static final String ROOMTEMP = CACHE + "roomtemp/";
    /** photos and videos being taken */
    public static final String TEMP = CACHE + "temp/";
    /** downloaded app updates */
    public static final String TEMP_APK = CACHE + "apk/";

    static {
        for (String dir : new String[]{DB, CHAT, ROOM, ROOMTEMP, TEMP, TEMP_APK}) {
            new File(dir).mkdirs();
        }
    }
}
