package library.mlibrary.util.db;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.db.ex.DbException;

/**
 * A query on one table: "=" conditions joined with AND, optional ordering. Values are bound as SQL
 * parameters; a null value matches NULL. An unknown column or another operator throws
 * IllegalArgumentException.
 */
public final class Selector<T> {

    private final TableEntity<T> table;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();

    Selector(TableEntity<T> table) {
        this.table = table;
    }

    /** The first condition; the same as and(). */
    public Selector<T> where(String column, String op, Object value) {
        return and(column, op, value);
    }

    public Selector<T> and(String column, String op, Object value) {
        if (!op.equals("=")) {
            throw new IllegalArgumentException("unsupported operator " + op);
        }
        where.append(where.length() == 0 ? "" : " AND ").append(TableEntity.quote(table.column(column).name));
        where.append(value == null ? " IS NULL" : " = ?");
        if (value != null) {
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /** Each call adds a sort key after the previous ones. */
    public Selector<T> orderBy(String column, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append(TableEntity.quote(table.column(column).name))
                .append(desc ? " DESC" : " ASC");
        return this;
    }

    /** The first matching row, or null. */
    public T findFirst() throws DbException {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every matching row (an ArrayList), empty when none. */
    public List<T> findAll() throws DbException {
        return query(null);
    }

    private ArrayList<T> query(String limit) throws DbException {
        return table.query(where.length() == 0 ? null : where.toString(), args.toArray(new String[0]),
                orderBy.length() == 0 ? null : orderBy.toString(), limit);
    }
}
