package com.caldanor.tumbload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Test-side stand-in for MediaStore, which Robolectric lacks: a content URI names a file by its
 * path; an update of DISPLAY_NAME renames the file (keeping its extension when the new name has
 * none, as MediaStore does), a delete removes it. Register it under AUTHORITY in the test.
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.caldanor.tumbload.test.media";

    /** The content URI the media scanner returns for the file at path. */
    public static Uri uriOf(String path) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(path).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        File file = new File(uri.getPath());
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (!name.contains(".") && file.getName().contains(".")) {
            name += file.getName().substring(file.getName().lastIndexOf('.'));
        }
        return file.renameTo(new File(file.getParentFile(), name)) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return new File(uri.getPath()).delete() ? 1 : 0;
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
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
