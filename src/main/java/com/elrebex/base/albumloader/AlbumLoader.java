/*
 * Queries the media store for images larger than zero bytes, optionally of one MIME type, newest
 * first. It builds one Album per bucket plus the ALL album, which holds every image; each
 * AlbumImage object is shared between ALL and its folder. loadAlbums runs the query on a new
 * thread and posts the result to the main thread, dropping it if the activity is finishing.
 * Folders keep the order in which they first appear in the date-descending cursor, so the folder
 * with the newest picture follows ALL.
 */
package com.elrebex.base.albumloader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store on a background thread and groups them by
 * folder. The "ALL" album comes first.
 */
public class AlbumLoader {

    public interface AlbumLoadCallback {
        void onAlbumsLoaded(List<Album> albums);
    }

    /**
     * @param mimeType only pictures of this type (e.g. "image/png"), or null for all pictures
     */
    public static void loadAlbums(FragmentActivity activity, final String mimeType, final AlbumLoadCallback callback) {
        // The resolver comes from the application context, so the background query does not use
        // the activity itself.
        final ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<Album> albums = queryAlbums(resolver, mimeType);
            handler.post(() -> {
                // Checked on the main thread when the result arrives. With a null callback the
                // query still runs, but its result is discarded.
                if (callback != null && !activity.isFinishing()) {
                    callback.onAlbumsLoaded(albums);
                }
            });
        }).start();
    }

    /**
     * Runs on the calling thread. The returned list is never null and always starts with the ALL
     * album, even when there are no pictures or the query fails.
     */
    static List<Album> queryAlbums(ContentResolver resolver, String mimeType) {
        Album allAlbum = new Album(Album.ALL_ALBUM_ID, Album.ALL_ALBUM_ID);
        Map<String, Album> folders = new LinkedHashMap<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };
        // Zero-byte entries are excluded.
        String selection = MediaStore.Images.Media.SIZE + ">0";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(mimeType)) {
            // mimeType "image/png" yields the selection "_size>0 AND mime_type=?" with "image/png"
            // as its bound argument.
            selection += " AND " + MediaStore.Images.Media.MIME_TYPE + "=?";
            selectionArgs = new String[]{mimeType};
        }
        // try-with-resources closes the cursor; the query may return null, which is handled below.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows without a file path are skipped entirely and appear in neither album.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    AlbumImage image = new AlbumImage(cursor.getLong(idColumn), path);
                    allAlbum.getImageList().add(image);
                    String bucketId = cursor.getString(bucketIdColumn);
                    // The LinkedHashMap keeps folders in the order they are first met, and that
                    // order becomes the album order.
                    Album folder = folders.get(bucketId);
                    if (folder == null) {
                        folder = new Album(bucketId, cursor.getString(bucketNameColumn));
                        folders.put(bucketId, folder);
                    }
                    folder.getImageList().add(image);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no storage permission or no media store: no pictures
            e.printStackTrace();
        }
        List<Album> albums = new ArrayList<>();
        albums.add(allAlbum);
        albums.addAll(folders.values());
        return albums;
    }
}
