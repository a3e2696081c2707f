/*
 * Creates and versions the SQLite file recent.db, which holds one table, recent, with id, text,
 * icon and count columns.
 */
package app.recent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentDbHelper extends SQLiteOpenHelper {

    public RecentDbHelper(Context context) {
        super(context, "recent.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recent(_id INTEGER PRIMARY KEY,text TEXT,icon TEXT,count INTEGER)");
    }

    /**
     * Any version change, up or down, drops the table and recreates it empty, so stored recent
     * entries are lost.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS recent");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS recent");
        onCreate(db);
    }
}
