/*
 * TableEntity builds one of these for each @Column field. It maps the field's Java type to an SQL
 * type for CREATE TABLE, writes the field's value into ContentValues for inserts and updates, and
 * reads it back from a Cursor row. Only String and the five listed primitives or their boxes are
 * accepted. The type field holds the boxed form, so one set of checks covers both int and Integer.
 */
package library.mlibrary.util.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.ex.DbException;

/**
 * One @Column field and how its value moves between the object, ContentValues and a Cursor.
 */
final class ColumnEntity {

    /**
     * Maps each supported primitive to its box; the values also serve as the list of allowed boxed
     * types.
     */
    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

    static {
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(double.class, Double.class);
    }

    final String name;
    final boolean isId;
    /** An integer id that SQLite generates; it is left out of inserts. */
    final boolean autoGen;
    private final Field field;
    /** The field's type with primitives boxed. */
    private final Class<?> type;

    ColumnEntity(Field field, Column column) throws DbException {
        this.field = field;
        // Lets get and set reach private fields.
        field.setAccessible(true);
        name = column.name();
        isId = column.isId();
        Class<?> raw = field.getType();
        type = BOXES.containsKey(raw) ? BOXES.get(raw) : raw;
        // A char, short, Date or any other type fails here, and so does the TableEntity being
        // built for the whole class.
        if (type != String.class && !BOXES.containsValue(type)) {
            throw new DbException("unsupported type of column " + name + ": " + raw.getName());
        }
        // An id of String, Boolean or a floating type is never autoGen, even when the annotation
        // asks for it; definition then makes it a plain PRIMARY KEY.
        autoGen = isId && column.autoGen() && (type == Long.class || type == Integer.class);
    }

    /** The column's part of CREATE TABLE. */
    String definition() {
        if (autoGen) {
            return TableEntity.quote(name) + " INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        // Boolean, Integer and Long all become INTEGER; for example, a boolean field named flag
        // gives "flag" INTEGER.
        String sqlType = type == String.class ? "TEXT"
                : type == Float.class || type == Double.class ? "REAL" : "INTEGER";
        return TableEntity.quote(name) + " " + sqlType + (isId ? " PRIMARY KEY" : "");
    }

    Object get(Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    void set(Object entity, Object value) throws DbException {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * A rowid is a long, so for an Integer id it is cast to int, which keeps only the low 32 bits.
     */
    void setId(Object entity, long id) throws DbException {
        set(entity, type == Integer.class ? (Object) (int) id : (Object) id);
    }

    void put(ContentValues values, Object entity) throws DbException {
        Object value = get(entity);
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Boolean) {
            // Booleans are stored as 1 or 0, matching the INTEGER column and the != 0 test in
            // read.
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(name, ((Number) value).doubleValue());
        } else {
            // Integer and Long values both go in as long.
            values.put(name, ((Number) value).longValue());
        }
    }

    /**
     * Sets the field from column index of the cursor's current row. SQL NULL leaves a primitive
     * field at its default.
     */
    void read(Cursor cursor, int index, Object entity) throws DbException {
        if (cursor.isNull(index)) {
            // The declared field type is checked here rather than type, because type is always
            // boxed and would hide the primitive.
            if (!field.getType().isPrimitive()) {
                set(entity, null);
            }
        } else if (type == String.class) {
            set(entity, cursor.getString(index));
        } else if (type == Integer.class) {
            set(entity, cursor.getInt(index));
        } else if (type == Long.class) {
            set(entity, cursor.getLong(index));
        } else if (type == Boolean.class) {
            set(entity, cursor.getInt(index) != 0);
        } else if (type == Float.class) {
            set(entity, cursor.getFloat(index));
        } else {
            set(entity, cursor.getDouble(index));
        }
    }
}
