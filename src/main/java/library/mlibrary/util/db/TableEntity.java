/*
 * A TableEntity collects the @Column fields of one class by reflection once. It then turns entity
 * objects into ContentValues for insert and update, and turns cursor rows back into new objects
 * for query. Insert, update and delete first run CREATE TABLE IF NOT EXISTS, built from the
 * columns' definitions. Query instead checks sqlite_master. Update and delete find the row through
 * the single id column, bound as a string parameter.
 */
package library.mlibrary.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;
import library.mlibrary.util.db.ex.DbException;

/**
 * The table of one @Table class: its columns and the SQL run on it. SQLite errors become
 * DbException.
 */
public final class TableEntity<T> {

    private final SQLiteDatabase db;
    private final Class<T> type;
    private final String name;
    private final List<ColumnEntity> columns = new ArrayList<>();
    /** Null when no field has isId. */
    private ColumnEntity id;

    TableEntity(SQLiteDatabase db, Class<T> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        this.db = db;
        this.type = type;
        name = table.name();
        // getDeclaredFields skips inherited fields, so columns come only from the class itself,
        // and the order it returns fixes the column order in CREATE TABLE.
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                ColumnEntity entity = new ColumnEntity(field, column);
                columns.add(entity);
                if (entity.isId) {
                    // When several fields set isId, the last one found becomes the id.
                    id = entity;
                }
            }
        }
    }

    public boolean tableIsExist() throws DbException {
        try {
            return DatabaseUtils.longForQuery(db,
                    "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{name}) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    static String quote(String identifier) {
        // Double quotes let table and column names that are SQL keywords or contain spaces be used
        // as identifiers.
        return "\"" + identifier + "\"";
    }

    /** The column with that name; an unknown name is a programming error. */
    ColumnEntity column(String columnName) {
        for (ColumnEntity column : columns) {
            if (column.name.equals(columnName)) {
                return column;
            }
        }
        throw new IllegalArgumentException("no column " + columnName + " in " + name);
    }

    void drop() throws DbException {
        execSQL("DROP TABLE IF EXISTS " + quote(name));
    }

    /** Returns the new row's rowid. */
    long insert(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        for (ColumnEntity column : columns) {
            // A generated id is left out so SQLite assigns it; its value comes back as the rowid
            // that insertOrThrow returns.
            if (!column.autoGen) {
                column.put(values, entity);
            }
        }
        // The table is created only after the values are gathered, so a reflection failure in put
        // leaves the database untouched.
        create();
        try {
            // insertOrThrow reports a constraint failure as SQLException, which becomes
            // DbException, instead of returning -1 as insert does.
            return db.insertOrThrow(quote(name), null, values);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    void bindId(Object entity, long rowId) throws DbException {
        // Only an autoGen id receives the rowid; any other id already holds the key that was
        // inserted.
        if (id != null && id.autoGen) {
            id.setId(entity, rowId);
        }
    }

    void update(Object entity, String... columnNames) throws DbException {
        ContentValues values = new ContentValues();
        // With no names given, every non-id column is written, so the id itself never changes.
        if (columnNames.length == 0) {
            for (ColumnEntity column : columns) {
                if (!column.isId) {
                    column.put(values, entity);
                }
            }
        } else {
            // Named columns are written even if one of them is the id; an unknown name throws
            // IllegalArgumentException before any SQL runs.
            for (String columnName : columnNames) {
                column(columnName).put(values, entity);
            }
        }
        // A class without an id fails here with DbException, before the table is created.
        String[] idArg = idArg(entity);
        create();
        try {
            // The id is compared as text; for example, an id of 42 binds "42", which the INTEGER
            // column's affinity converts for the comparison. No matching row leaves the table
            // unchanged without an error.
            db.update(quote(name), values, quote(id.name) + "=?", idArg);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    void delete(Object entity) throws DbException {
        String[] idArg = idArg(entity);
        create();
        try {
            db.delete(quote(name), quote(id.name) + "=?", idArg);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** The matching rows, or an empty list when the table is missing. */
    ArrayList<T> query(String selection, String[] args, String orderBy, String limit) throws DbException {
        ArrayList<T> result = new ArrayList<>();
        if (!tableIsExist()) {
            return result;
        }
        Cursor cursor = null;
        try {
            // A null column list selects every column, as SELECT * does.
            cursor = db.query(quote(name), null, selection, args, null, null, orderBy, limit);
            // SQLite runs the query on the first move, so moves can fail too.
            while (cursor.moveToNext()) {
                // Each row gets a fresh object from the no-argument constructor, which the class
                // must declare, with any visibility.
                T entity = newEntity();
                for (ColumnEntity column : columns) {
                    // Matching by name lets the class and the table differ: table columns without
                    // a field are ignored, and a field without a column keeps its constructor
                    // value.
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        column.read(cursor, index, entity);
                    }
                }
                result.add(entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void create() throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        // For example, an autoGen id column plus a String title column in table t give CREATE
        // TABLE IF NOT EXISTS "t" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "title" TEXT).
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).definition());
        }
        // IF NOT EXISTS makes this do nothing for an existing table, so columns added to the class
        // later are not added to it.
        execSQL(sql.append(")").toString());
    }

    private void execSQL(String sql) throws DbException {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private String[] idArg(Object entity) throws DbException {
        if (id == null) {
            throw new DbException(type.getName() + " has no id column");
        }
        // The id value is turned into a string with String.valueOf and bound as the only WHERE
        // parameter.
        return new String[]{String.valueOf(id.get(entity))};
    }

    private T newEntity() throws DbException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // setAccessible allows a private constructor to be used.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
