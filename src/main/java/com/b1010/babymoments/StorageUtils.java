package com.b1010.babymoments;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.b1010.babymoments.managers.PropertiesManager;

import java.io.File;

/**
 * Finds the last shot for the gallery button and the notifications.
 */
public class StorageUtils {

    private final Context context;

    public StorageUtils(Context context) {
        this.context = context;
    }

    /**
     * A file Uri of the newest photo or video in the app's folder (the Originals folder is not
     * looked into), or null when there is none.
     */
    public Uri getLastMediaScanned() {
        File[] files = new File(ParamsProvider.getFolder(new PropertiesManager(context).getUseExternalStorage())).listFiles();
        File latest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (latest == null || file.lastModified() > latest.lastModified())) {
                    latest = file;
                }
            }
        }
        return latest == null ? null : Uri.fromFile(latest);
    }

    /**
     * The newest image or video in the MediaStore, or null when there is none or the store cannot
     * be read.
     */
    public Media getLatestMedia() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor == null) return null;
        Media media = null;
        if (cursor.moveToFirst()) {
            // The content Uri of the image or the video collection, by the row's media type.
            Uri collection = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            media = new Media(ContentUris.withAppendedId(collection, cursor.getLong(0)));
        }
        cursor.close();
        return media;
    }

    public static class Media {
        public final Uri uri;

        public Media(Uri uri) {
            this.uri = uri;
        }
    }
}
