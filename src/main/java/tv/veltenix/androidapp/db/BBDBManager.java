/*
 * Opens the app's database file lazily and hands every caller the same cached DbManager.
 */
package tv.veltenix.androidapp.db;

import java.io.File;

import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.DbUtil;

import tv.veltenix.androidapp.config.DIR;

/**
 * 数据库管理类
 */
public class BBDBManager {

    public static final String DBNAME = "bbvr.db";

    public static final String DBDIR = DIR.DB;

    public static final int DBVERSION = 1;
    private static DbManager mDB;

    /**
     * On the first call this creates the DIR.DB folder if needed, opens bbvr.db at version 1 and
     * caches the result; later calls return the cached manager.
     */
    public static DbManager getInstance() {
        if (mDB == null) {
            File file = new File(DBDIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The upgrade listener is empty, so raising DBVERSION runs no migration code from
            // here.
            mDB = DbUtil.getDb(file, DBNAME, DBVERSION, new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });
        }
        return mDB;
    }

}
