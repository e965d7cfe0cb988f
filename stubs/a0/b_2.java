/*
 * Stand-in for androidx.core's file provider: serves files of the app's own storage under
 * content://<authority>/files/<path> (the files directory) and /cache/<path> (the cache
 * directory). Inserts, updates and deletes are refused.
 */
package a0;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Unlike the androidx FileProvider, the roots here are fixed instead of read from the paths
 * metadata, and attachInfo does not refuse an exported provider or one that grants no URI
 * permissions.
 */
public class b_2 extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = null;
        if (segments.size() > 1 && "files".equals(segments.get(0))) {
            root = getContext().getFilesDir();
        } else if (segments.size() > 1 && "cache".equals(segments.get(0))) {
            root = getContext().getCacheDir();
        }
        if (root == null) {
            throw new FileNotFoundException("No root for " + uri);
        }
        File file = new File(root, String.join("/", segments.subList(1, segments.size())));
        try {
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                throw new SecurityException("Outside its root: " + uri);
            }
        } catch (IOException exception) {
            throw new FileNotFoundException(exception.getMessage());
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException exception) {
            return null;
        }
        String[] columns = projection != null
                ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        // A requested column other than the name or size stays in the cursor with a null value,
        // whereas androidx drops such columns.
        for (int index = 0; index < columns.length; index++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[index])) {
                row[index] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[index])) {
                row[index] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The androidx provider deletes the file and returns 1 or 0, while this stub refuses every
        // delete.
        throw new UnsupportedOperationException("No external deletes");
    }
}
