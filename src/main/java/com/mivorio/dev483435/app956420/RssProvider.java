/*
 * Every entry point first maps the URI to a table, throwing for an unknown one, and narrows a row
 * URI to its id. Changes are announced through notifyChange on the URI used. Query cursors watch
 * their URI, so a CursorLoader on a contract URI reloads after RssService writes through that same
 * URI.
 */
package com.mivorio.dev483435.app956420;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feed store behind RssContract: an SQLite database with the tables channels and items. A URI
 * with an id selects that row; one without takes the caller's selection. Rows come newest first
 * (by _id) unless the caller sorts.
 */
public class RssProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database file is created and its tables built only when a readable or writable
        // database is first requested, not in onCreate.
        helper = new SQLiteOpenHelper(getContext(), "rss.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " link TEXT UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT,"
                        + " media_duration INTEGER, pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table the URI names, "channels" or "items". */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("channels") && !table.equals("items")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String[] rowArgs(Uri uri) {
        return new String[]{uri.getLastPathSegment()};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isRow(uri)) {
            // A row URI replaces the caller's selection and arguments entirely; delete and update
            // do the same.
            selection = "_id = ?";
            selectionArgs = rowArgs(uri);
        }
        Cursor c = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder == null ? "_id DESC" : sortOrder);
        // Registers the cursor for change notifications on this URI, so notifyChange from insert,
        // update or delete makes a loader query again.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // For the items URI this gives vnd.android.cursor.dir/vnd. followed by the authority and
        // .items; a row URI gives the item type instead.
        return "vnd.android.cursor." + (isRow(uri) ? "item" : "dir") + "/vnd." + RssContract.AUTHORITY + "." + table(uri);
    }

    /**
     * A channel whose link is already stored is not inserted again: its row's URI is returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        // CONFLICT_IGNORE makes a UNIQUE violation return -1 instead of throwing; only
        // channels.link is UNIQUE.
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // On a duplicate channel, the stored row's id is looked up by link and nothing is
        // announced, since no data changed.
        if (id == -1 && table.equals("channels")) {
            id = DatabaseUtils.longForQuery(db, "SELECT _id FROM channels WHERE link = ?",
                    new String[]{values.getAsString("link")});
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isRow(uri)) {
            selection = "_id = ?";
            selectionArgs = rowArgs(uri);
        }
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isRow(uri)) {
            selection = "_id = ?";
            selectionArgs = rowArgs(uri);
        }
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
