package library.mlibrary.util.db.ex;

import java.io.IOException;

/**
 * Any failure of the database layer, SQLite errors included.
 */
public class DbException extends IOException {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
