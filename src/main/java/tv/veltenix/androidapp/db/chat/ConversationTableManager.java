/*
 * Wraps reads and writes of ConversationTable rows over the shared database from BBDBManager.
 * Callers get one instance from getInstance, and each operation runs on the static DbManager.
 * Every DbException is caught and turned into false or null, and all methods except isExist log it
 * first.
 */
package tv.veltenix.androidapp.db.chat;

import java.util.List;

import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.db.BBDBManager;

/**
 * 会话表管理类
 */
public class ConversationTableManager {

    /**
     * The singleton and the static mDB are set together: the constructor is the only place in this
     * class that fills mDB.
     */
    private static ConversationTableManager manager;

    private ConversationTableManager() {
        mDB = BBDBManager.getInstance();
    }

    public static ConversationTableManager getInstance() {
        // A null mDB also forces a new instance, whose constructor asks BBDBManager for the
        // database again.
        if (manager == null || mDB == null) {
            manager = new ConversationTableManager();
        }
        return manager;
    }


    private static DbManager mDB;

    /**
     * Returns false both when the table is absent and when the check throws; this is the one
     * method here that does not log the exception.
     */
    public boolean isExist() {
        try {
            return mDB.getTable(ConversationTable.class).tableIsExist();
        } catch (DbException e) {
            return false;
        }
    }

    public boolean dropTable() {
        try {
            mDB.dropTable(ConversationTable.class);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean insert(ConversationTable entity) {
        try {
            mDB.save(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    /**
     * Goes through saveBindingId instead of save; as with insert, false means the library threw a
     * DbException.
     */
    public boolean insertWithId(ConversationTable entity) {
        try {
            mDB.saveBindingId(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean update(ConversationTable entity) {
        try {
            mDB.update(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean delete(ConversationTable entity) {
        try {
            mDB.delete(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    /**
     * Returns null on a DbException, so callers need a null check before using the list.
     */
    public List<ConversationTable> findAll() {
        try {
            return mDB.findAll(ConversationTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
            return null;
        }
    }

    /**
     * Matches on both _remoteid and _selfid and returns the row given by findFirst; a DbException
     * yields null.
     */
    public ConversationTable findByRemoteAndSelf(String remoteid, String selfid) {
        try {
            return mDB.selector(ConversationTable.class).where("_remoteid", "=", remoteid).and("_selfid", "=", selfid).findFirst();
        } catch (DbException e) {
            LogDebug.e(e);
            return null;
        }
    }

    public List<ConversationTable> findBySelf(String selfid) {
        try {
            // Filters on _selfid only and sorts by _time with the order flag set to true.
            return mDB.selector(ConversationTable.class).where("_selfid", "=", selfid).orderBy("_time", true).findAll();
        } catch (DbException e) {
            LogDebug.e(e);
            return null;
        }
    }

}
