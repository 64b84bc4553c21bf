/*
 * Any scheme other than file goes to the content resolver, not only content URIs.
 */
package apps.ee.djmixer.myname;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked audio URI into a file path: a file: URI gives its path, a media content: URI the
 * media store's data column.
 */
public class UriPathResolver {

    public static String resolvePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The try block closes the cursor. A null cursor is allowed there and leads straight to
        // returning null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        // Null also results when the query returns no row.
        return null;
    }
}
