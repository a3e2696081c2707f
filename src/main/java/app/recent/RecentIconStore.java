/*
 * Reads and writes usage counts of recently used icons in the recent table through RecentDbHelper.
 * open must run before any other query method, because database stays null until then; close
 * releases the helper. recordIcon inserts a new icon with count 0 or raises the count of an
 * existing one, and listEntries returns rows by descending count while trimming the table.
 */
package app.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecentIconStore {

    private SQLiteDatabase database;
    private RecentDbHelper dbHelper;
    private String[] columns = {"_id", "text", "icon", "count"};

    public RecentIconStore(Context context) {
        dbHelper = new RecentDbHelper(context);
    }

    /**
     * Column indices follow the order of the columns array: 0 id, 1 text, 2 icon, 3 count.
     */
    private RecentEntry readEntry(Cursor cursor) {
        return new RecentEntry(cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(0));
    }

    private ContentValues toValues(RecentEntry recentEntry) {
        return buildValues(recentEntry.getText(), recentEntry.getIcon(), recentEntry.getCount());
    }

    private ContentValues buildValues(String text, String icon, long count) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("icon", icon);
        values.put("count", count);
        return values;
    }

    public void close() {
        dbHelper.close();
    }

    public boolean deleteById(long id) {
        return database.delete("recent", "_id = " + id, null) != 0;
    }

    public List<RecentEntry> listEntries() {
        List<RecentEntry> entries = new ArrayList<>();
        // Multiplying by 1 makes SQLite sort by count as a number even if a value was stored as
        // text.
        Cursor cursor = database.query("recent", columns, null, null, null, null, "count * 1 DESC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Only the 60 most used entries are kept; the rest are deleted
            if (cursor.getPosition() >= 60) {
                deleteById(cursor.getLong(0));
            } else {
                RecentEntry recentEntry = readEntry(cursor);
                entries.add(recentEntry);
            }
            cursor.moveToNext();
        }

        cursor.close();
        return entries;
    }

    public void incrementIcon(String icon) {
        Log.i("Test","Icon Name to increase: "+icon);
        // Only the first row with this icon is updated: its count is read, raised by 1 in memory
        // and written back by id together with its text and icon.
        Cursor cursor = database.query("recent", columns, "icon=?", new String[]{icon}, null, null, null, null);
        cursor.moveToFirst();
        RecentEntry entry = readEntry(cursor);
        cursor.close();
        entry.incrementCount();
        ContentValues values = toValues(entry);
        database.update("recent", values, "_id=" + entry.getId(), null);
    }

    public RecentEntry insertIcon(String text, String icon) {
        // New rows start at 0, so an icon's first use is stored as 0 and its second raises it to
        // 1.
        long count = 0L;
        ContentValues values = buildValues(text, icon, count);
        long id = database.insert("recent", null, values);

        // insert returns -1 on failure, and the caller then gets null instead of an entry.
        if (id != -1) {
            return new RecentEntry(text, icon, count, id);
        }

        return null;
    }

    public void recordIcon(String text, String icon) {
        Cursor cursor = database.query("recent", columns, "icon=?", new String[]{icon}, null, null, null, null);

        // The cursor is only used to test whether the icon exists; incrementIcon runs its own
        // query.
        if (cursor == null || cursor.getCount() == 0) {
            insertIcon(text, icon);
        } else {
            incrementIcon(icon);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

}
