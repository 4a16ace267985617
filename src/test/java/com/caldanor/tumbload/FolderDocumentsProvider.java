/*
 * Serves a documents provider whose document IDs have the form "primary:relative/path" and name
 * files under Robolectric's external storage directory. call handles only the create-document
 * method: it joins the parent's ID and the display name into a child ID, creates that file and its
 * parent folders, and returns a document URI built under the parent's tree. openFile resolves a
 * URI back to the same file through fileOf. The other provider methods do nothing, and a test
 * registers the provider under the external storage documents authority with
 * Robolectric.setupContentProvider.
 */
package com.caldanor.tumbload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Test stand-in for the system's external storage documents provider (authority
 * com.android.externalstorage.documents), which Robolectric does not have: it creates documents
 * ("primary:Download/x/name" is the file Download/x/name of external storage) and opens them.
 */
public class FolderDocumentsProvider extends ContentProvider {

    private static final String PRIMARY = "primary:";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method throws, so a subclass has to handle it before calling this one, as
        // DeletingFolderProvider does for deletes.
        if (!DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            throw new UnsupportedOperationException(method);
        }
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        // For example, a parent ID "primary:Download/x" and the display name "b.png" give
        // "primary:Download/x/b.png".
        String id = DocumentsContract.getDocumentId(parent) + "/"
                + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        try {
            File file = fileOf(id);
            // The mkdirs result is ignored because the folders may already exist; createNewFile
            // leaves an existing file in place.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            // call cannot throw a checked exception, so an IOException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        // The URI is built under the parent's tree, so a later openFile call on it gets the same
        // ID back from getDocumentId.
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a mode string such as "w" or "rw" into open flags; an ID without the
        // "primary:" prefix fails in fileOf.
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    private static File fileOf(String documentId) {
        if (!documentId.startsWith(PRIMARY)) {
            throw new IllegalArgumentException(documentId);
        }
        // For example, "primary:Download/x/b.png" becomes Download/x/b.png under the external
        // storage directory.
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(PRIMARY.length()));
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

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
