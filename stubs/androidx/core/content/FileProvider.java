// Stand-in for androidx.core's FileProvider: content://<authority>/<parent folder name>/<file name> uris,
// remembered in memory so openFile can serve the file; declarable as a <provider>.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    /** uri -> file, for every uri handed out. */
    public static final Map<Uri, File> files = new HashMap<>();

    /**
     * Maps any file by the name of its parent folder, unlike androidx, which throws
     * IllegalArgumentException for files outside its configured paths.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        File parent = file.getParentFile();
        Uri uri = new Uri.Builder().scheme("content").authority(authority)
                .appendPath(parent == null ? "root" : parent.getName())
                .appendPath(file.getName()).build();
        synchronized (files) {
            files.put(uri, file);
        }
        return uri;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        synchronized (files) {
            file = files.get(uri);
        }
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub; androidx derives a MIME type from the file's extension.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
