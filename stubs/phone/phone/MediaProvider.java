/*
 * Stand-in for MediaStore's audio table (Robolectric has no media provider): a content provider
 * on authority "media", kept in SQLite, with the audio columns the app reads and writes. Used by
 * the tests and the start, never by the app.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " _display_name TEXT, _data TEXT, _size INTEGER, duration INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, album TEXT, artist TEXT,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored: an item uri still queries every row, where MediaStore keeps to that
        // _id.
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A row's type is its mime type. */
    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = mDb.query(TABLE, new String[] {"mime_type"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, selection, selectionArgs);
    }
}
