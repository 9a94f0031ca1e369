package util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work on one database, run inside a transaction: the transaction is marked successful when
 * runInDatabase returns true, and rolled back otherwise.
 */
public abstract class DbTask implements Runnable {
    private final SQLiteDatabase db;

    public DbTask(SQLiteDatabase db) {
        this.db = db;
    }

    protected abstract boolean runInDatabase(SQLiteDatabase db);

    @Override
    public void run() {
        db.beginTransaction();
        try {
            if (runInDatabase(db)) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }
}
