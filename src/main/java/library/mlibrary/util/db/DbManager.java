package library.mlibrary.util.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.mlibrary.util.db.ex.DbException;

/**
 * Reads and writes @Table entities in one database; get one from DbUtil.getDb. Writes create the
 * table when it is missing; reads of a missing table find nothing and do not create it.
 */
public final class DbManager {

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    DbManager(SQLiteDatabase db) {
        this.db = db;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> TableEntity<T> getTable(Class<T> type) throws DbException {
        TableEntity<T> table = (TableEntity<T>) tables.get(type);
        if (table == null) {
            table = new TableEntity<>(db, type);
            tables.put(type, table);
        }
        return table;
    }

    public void dropTable(Class<?> type) throws DbException {
        getTable(type).drop();
    }

    /**
     * Inserts the entity; a generated id is not written back (see saveBindingId).
     */
    public void save(Object entity) throws DbException {
        getTable(entity.getClass()).insert(entity);
    }

    /**
     * Inserts the entity and sets a generated id into its id field. Returns true; failures throw.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        table.bindId(entity, table.insert(entity));
        return true;
    }

    /**
     * Updates the row with the entity's id: the named columns, or every non-id column when none
     * are named.
     */
    public void update(Object entity, String... columns) throws DbException {
        getTable(entity.getClass()).update(entity, columns);
    }

    /**
     * Deletes the row with the entity's id.
     */
    public void delete(Object entity) throws DbException {
        getTable(entity.getClass()).delete(entity);
    }

    /**
     * Every row in rowid order; an empty list when the table is missing.
     */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        return selector(type).findAll();
    }

    public <T> Selector<T> selector(Class<T> type) throws DbException {
        return new Selector<>(getTable(type));
    }
}
