package v4.app.sketchon.b2b.menu_create;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

// The phone's gallery (media provider) on the host: each picked content://media/<file> answers the file's path in the DATA column.
public class Gallery extends ContentProvider {

    /**
     * Static, so a test sets it before the app queries; while it is null, answers read
     * "null/<name>".
     */
    public static String folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's projection names the columns, so it must hold exactly one:
        // MatrixCursor.addRow rejects a row whose length differs from the column count.
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[]{folder + "/" + uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as a PNG, whatever its name.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert stores nothing and returns null; delete and update below change nothing and
        // report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
