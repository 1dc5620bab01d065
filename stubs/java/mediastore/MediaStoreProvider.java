// Stand-in for the device's MediaStore (the "media" provider that Android's media scanner fills), registered by the
// start command and by tests. It lists the images and videos of one folder and its subfolders: the setting "media.dir"
// (system property, else assets/endpoints.properties). content://media/external/{images,video}/media[/id] answer
// MediaStore's SQL on the columns the app reads: _id, _data, _display_name, datetaken (EXIF date, else the file's time),
// date_added (seconds, when first seen), size, mime_type, latitude and longitude (EXIF GPS), orientation, duration,
// bucket_id and bucket_display_name. Delete removes the files; openFile opens one.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.ellevan.util.Encoder8;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " media_type INTEGER, datetaken INTEGER, date_added INTEGER, size INTEGER, mime_type TEXT, latitude REAL,"
                + " longitude REAL, orientation INTEGER, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
        return true;
    }

    /** The view of external/images/media or external/video/media, and the row's id where the uri names one. */
    private static String where(Uri uri, String selection) {
        String id = uri.getPathSegments().size() > 3 ? "_id = " + Long.parseLong(uri.getPathSegments().get(3)) : null;
        String clause = selection == null ? id : id == null ? "(" + selection + ")" : id + " AND (" + selection + ")";
        return " FROM " + uri.getPathSegments().get(1) + (clause == null ? "" : " WHERE " + clause);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        String columns = projection == null ? "*" : TextUtils.join(", ", projection);
        return db.rawQuery("SELECT " + columns + where(uri, selection) + (sortOrder == null ? "" : " ORDER BY " + sortOrder),
                selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        Cursor c = db.rawQuery("SELECT _data" + where(uri, selection), selectionArgs);
        int n = 0;
        while (c.moveToNext()) {
            if (new File(c.getString(0)).delete()) n++;
        }
        c.close();
        scan();
        return n;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] {"_data"}, null, null, null);
        try {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized String getType(Uri uri) {
        Cursor c = query(uri, new String[] {"mime_type"}, null, null, null);
        try {
            return uri.getPathSegments().size() > 3 && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Adds the folder's new images and videos, and drops the rows of files that are gone, as the media scanner does. */
    private void scan() {
        Set<String> found = new HashSet<String>();
        String dir = System.getProperty("media.dir", Encoder8.setting("media.dir"));
        if (dir != null) scan(new File(dir).getAbsoluteFile(), found);
        Cursor c = db.rawQuery("SELECT _data FROM files", null);
        while (c.moveToNext()) {
            if (!found.remove(c.getString(0))) db.delete("files", "_data = ?", new String[] {c.getString(0)});
        }
        c.close();
        for (String path : found) add(new File(path));
    }

    private static void scan(File dir, Set<String> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String mime = URLConnection.guessContentTypeFromName(f.getName());
            if (f.isDirectory()) scan(f, found);
            else if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) found.add(f.getPath());
        }
    }

    private void add(File f) {
        String mime = URLConnection.guessContentTypeFromName(f.getName());
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", f.getName());
        v.put("mime_type", mime);
        v.put("size", f.length());
        v.put("datetaken", f.lastModified());
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("bucket_id", f.getParent().toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", f.getParentFile().getName());
        v.put("latitude", 0.0);
        v.put("longitude", 0.0);
        v.put("orientation", 0);
        v.put("duration", 0);
        if (mime.startsWith("image/")) {
            v.put("media_type", 1);
            try {
                // from a stream: given a path, ExifInterface itself asks this provider for the file
                InputStream in = new FileInputStream(f);
                ExifInterface exif = new ExifInterface(in);
                in.close();
                float[] latLng = new float[2];
                if (exif.getLatLong(latLng)) {
                    v.put("latitude", latLng[0]);
                    v.put("longitude", latLng[1]);
                }
                String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (taken == null) taken = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (taken != null) v.put("datetaken", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(taken).getTime());
                int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                v.put("orientation", o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            } catch (Exception e) {
                // not readable: the file's time and no location
            }
        } else {
            v.put("media_type", 3);
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(f.getPath());
                String duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) v.put("duration", Long.parseLong(duration));
                r.release();
            } catch (Exception e) {
                // no duration
            }
        }
        db.insert("files", null, v);
    }
}
