package library.mlibrary.util.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens databases.
 */
public final class DbUtil {

    private DbUtil() {
    }

    /**
     * Opens or creates dbDir/dbName (creating dbDir too). When the stored version is lower than
     * version, the listener (may be null) runs first and then version is stored; a new file counts
     * as version 0. SQLite errors are thrown unchecked here.
     */
    public static DbManager getDb(File dbDir, String dbName, int version, DbManager.DbUpgradeListener listener) {
        dbDir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbDir, dbName), null);
        DbManager manager = new DbManager(db);
        int oldVersion = db.getVersion();
        if (oldVersion < version) {
            if (listener != null) {
                listener.onUpgrade(manager, oldVersion, version);
            }
            db.setVersion(version);
        }
        return manager;
    }
}
