/*
 * Wraps the level table of the database from BBDBManager in a lazily made singleton. Each method
 * catches DbException and answers false or null instead; all but the existence check log the
 * error.
 */
package tv.veltenix.androidapp.db.level;

import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.db.BBDBManager;

/**
 * 等级表管理类
 */
public class LevelTableManager {

    private static LevelTableManager manager;

    private LevelTableManager() {
        mDB = BBDBManager.getInstance();
    }

    public static LevelTableManager getInstance() {
        // If the database reference is still null, a new manager is built, which fetches it again.
        if (manager == null || mDB == null) {
            manager = new LevelTableManager();
        }
        return manager;
    }


    /**
     * Static, so every manager shares it; each constructor call overwrites it.
     */
    private static DbManager mDB;

    public boolean isExist() {
        try {
            return mDB.getTable(LevelTable.class).tableIsExist();
        } catch (DbException e) {
            // A failed check is not logged and reads the same as a missing table.
            return false;
        }
    }

    public boolean dropTable() {
        try {
            mDB.dropTable(LevelTable.class);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean insert(LevelTable entity) {
        try {
            mDB.save(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    /**
     * The first row with that rank id, or null when there is none or the query failed.
     */
    public LevelTable findByRankId(String rankId) {
        try {
            return mDB.selector(LevelTable.class).where("_rankid", "=", rankId).findFirst();
        } catch (DbException e) {
            LogDebug.e(e);
            return null;
        }
    }

}
