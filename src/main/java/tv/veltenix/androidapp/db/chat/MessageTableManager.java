/*
 * Wraps table_message access over the shared BBDBManager database, using the same getInstance,
 * static DbManager and catch-then-false-or-null pattern as the conversation manager. Beyond the
 * plain operations it offers a paging read for one conversation. That read loads every matching
 * row, then walks back from the end of the list to collect a page of messages before a given id.
 */
package tv.veltenix.androidapp.db.chat;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.db.BBDBManager;

/**
 * 信息表管理类
 */
public class MessageTableManager {

    private static MessageTableManager manager;

    private MessageTableManager() {
        mDB = BBDBManager.getInstance();
    }

    public static MessageTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new MessageTableManager();
        }
        return manager;
    }


    private static DbManager mDB;

    public boolean isExist() {
        try {
            return mDB.getTable(MessageTable.class).tableIsExist();
        } catch (DbException e) {
            return false;
        }
    }

    public boolean dropTable() {
        try {
            mDB.dropTable(MessageTable.class);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean insert(MessageTable entity) {
        try {
            mDB.save(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean insertWithId(MessageTable entity) {
        try {
            mDB.saveBindingId(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean update(MessageTable entity) {
        try {
            mDB.update(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public boolean delete(MessageTable entity) {
        try {
            mDB.delete(entity);
            return true;
        } catch (DbException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public List<MessageTable> findAll() {
        try {
            return mDB.findAll(MessageTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
            return null;
        }
    }

    /**
     * No orderBy is applied, so rows come in whatever order the query returns; the paging overload
     * below treats the last row as the newest.
     */
    public List<MessageTable> findByRemoteAndSelf(String remoteid, String selfid) {
        try {
            return mDB.selector(MessageTable.class).where("_remoteid", "=", remoteid).and("_selfid", "=", selfid).findAll();
        } catch (DbException e) {
            LogDebug.e(e);
            return null;
        }
    }


    /**
     * 从最新一条往前取最多 size 条 id 在 start 之前的消息；start 小于 0 时从最新一条开始
     */
    public List<MessageTable> findByRemoteAndSelf(String remoteid, String selfid, int size, long start) {
        // Paging is done in memory: the whole conversation is loaded first, then trimmed to one
        // page.
        List<MessageTable> messages = findByRemoteAndSelf(remoteid, selfid);
        List<MessageTable> result = null;
        // A null or empty conversation, including one caused by a DbException, leaves result null;
        // otherwise a list is returned, possibly empty.
        if (!CommonUtil.isEmpty(messages)) {
            int length = messages.size();
            int find = 0;

            result = new ArrayList<MessageTable>();

            boolean isStart = false;

            // Trace with ids 1 to 5 in list order and size 2: start -1 sets isStart at once, adds
            // 5 then 4, and stops at find 2, giving [4, 5]; start 4 skips 5, marks the start on 4
            // without adding it, then adds 3 and 2, giving [2, 3].
            for (int i = length - 1; i >= 0; i--) {
                // A size of 0 or less stops before anything is added, so the result is an empty
                // list.
                if (find >= size) {
                    break;
                }
                if (start < 0 && !isStart) {
                    isStart = true;
                }
                MessageTable entity = messages.get(i);
                // The row whose id equals start is itself left out; if no id matches and start is
                // 0 or more, nothing is ever added and the list comes back empty.
                if (entity.getId() == start) {
                    isStart = true;
                } else if (isStart) {
                    // Inserting at index 0 while walking backward keeps the page in the original
                    // list order.
                    result.add(0, entity);
                    find++;
                }
            }
        }
        return result;
    }

}
