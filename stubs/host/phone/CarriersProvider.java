/*
 * Stand-in for the phone's system carriers provider (authority "telephony"), which only a phone
 * has: APN rows in an SQLite table, answering inserts, queries, updates and deletes on
 * content://telephony/carriers and carriers/<id>, and keeping the preferred row that an update of
 * carriers/preferapn with apn_id sets. Like the system's, it refuses apps without
 * WRITE_APN_SETTINGS.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CarriersProvider extends ContentProvider {
    static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
    private static final int CARRIERS = 1, PREFER_APN = 2, CARRIER = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI("telephony", "carriers", CARRIERS);
        URIS.addURI("telephony", "carriers/preferapn", PREFER_APN);
        URIS.addURI("telephony", "carriers/#", CARRIER);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " apn TEXT, type TEXT, mcc TEXT, mnc TEXT, numeric TEXT, mmsc TEXT,"
                        + " mmsproxy TEXT, mmsport TEXT)");
                db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    private SQLiteDatabase db() {
        if (getContext().checkCallingOrSelfPermission("android.permission.WRITE_APN_SETTINGS")
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("No permission to write APN settings");
        }
        return helper.getWritableDatabase();
    }

    /** The selection of carriers/<id>: that row, within the caller's own selection. */
    private static String byId(String selection) {
        return "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] byId(Uri uri, String[] args) {
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = String.valueOf(ContentUris.parseId(uri));
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        switch (URIS.match(uri)) {
            case CARRIERS:
                return db().query("carriers", projection, selection, args, null, null, sort);
            case CARRIER:
                return db().query("carriers", projection, byId(selection), byId(uri, args), null, null, sort);
            case PREFER_APN:
                // On preferapn this stub ignores the projection, selection, arguments and sort,
                // and returns every column of the preferred row. The system provider applies all
                // of these to that row.
                return db().rawQuery("SELECT carriers.* FROM carriers JOIN preferapn"
                        + " ON carriers._id = preferapn.apn_id", null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URIS.match(uri) != CARRIERS) throw new IllegalArgumentException("Unknown URI " + uri);
        long id = db().insert("carriers", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CARRIERS_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        switch (URIS.match(uri)) {
            case CARRIERS:
                return db().update("carriers", values, selection, args);
            case CARRIER:
                return db().update("carriers", values, byId(selection), byId(uri, args));
            case PREFER_APN:
                SQLiteDatabase db = db();
                db.delete("preferapn", null, null);
                ContentValues prefer = new ContentValues();
                prefer.put("apn_id", values.getAsLong("apn_id"));
                return db.insert("preferapn", null, prefer) < 0 ? 0 : 1;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        switch (URIS.match(uri)) {
            case CARRIERS:
                return db().delete("carriers", selection, args);
            case CARRIER:
                return db().delete("carriers", byId(selection), byId(uri, args));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This stub returns null for every URI, while the system provider gives a MIME type for
        // carrier URIs.
        return null;
    }
}
