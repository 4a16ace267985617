/*
 * Keeps download tasks in one SQLite table, one row per file name, through a Helper opened on the
 * manager's current Context. The manager calls save, deleteByName and loadAll while it holds its
 * own lock. The public lookup, rename and delete methods change the table first, then tell the
 * manager through renamed or forgetId. Every method goes through db(), which reopens the helper
 * when the manager's Context changes and gives null before the first init, so each call then
 * returns null, false, an empty list or nothing.
 */
package com.caldanor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored download tasks: one SQLite database, tumbload_downloads.db, in the app's databases
 * folder. The Context comes from the manager's config, so nothing is found or changed before the
 * first DownloadManager.init.
 */
public class SqlLiteDownloadProvider {

    private static final String TABLE = "tasks";
    /**
     * read() depends on this order: index 0 is id and index 8 is total, so a column moved or
     * inserted here must be matched there.
     */
    private static final String[] COLUMNS = {"id", "name", "url", "created", "source", "path",
            "status", "finished", "total"};

    private static SqlLiteDownloadProvider instance;

    private final DownloadManager manager;
    private Helper helper;

    private SqlLiteDownloadProvider(DownloadManager manager) {
        this.manager = manager;
    }

    public static synchronized SqlLiteDownloadProvider getInstance(DownloadManager manager) {
        // A provider is bound to one manager. A different manager gets a new instance, whose
        // helper then opens on that manager's Context.
        if (instance == null || instance.manager != manager) {
            instance = new SqlLiteDownloadProvider(manager);
        }
        return instance;
    }

    /** The stored task of that file name (for example "clip.mp4"), or null. */
    public synchronized DownloadTask findDownloadTaskById(String name) {
        SQLiteDatabase db = db();
        if (db == null || name == null) {
            return null;
        }
        Cursor c = db.query(TABLE, COLUMNS, "name = ?", new String[]{name}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Renames the stored task oldName to newName with the file path newSavePath, and the manager's
     * task with it. False when no row changed (no such task, or newName is taken).
     */
    public boolean updateDbName(String oldName, String newName, String newSavePath) {
        int rows = 0;
        // Only the database write is under this lock. manager.renamed takes the manager's lock,
        // and the manager calls save and deleteByName while holding that lock, so calling renamed
        // from inside here could leave two threads each waiting on the other's lock.
        synchronized (this) {
            SQLiteDatabase db = db();
            if (db != null && oldName != null && newName != null) {
                ContentValues values = new ContentValues();
                values.put("name", newName);
                values.put("path", newSavePath);
                // name is UNIQUE, so a newName already in the table turns the update into a no-op
                // under CONFLICT_IGNORE and rows stays 0 instead of throwing.
                rows = db.updateWithOnConflict(TABLE, values, "name = ?", new String[]{oldName},
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        if (rows > 0) {
            manager.renamed(oldName, newName, newSavePath);
        }
        return rows > 0;
    }

    /** Removes the stored task with that id, from the manager too; false when there was none. */
    public boolean deleteDownload(String id) {
        boolean removed;
        synchronized (this) {
            SQLiteDatabase db = db();
            removed = db != null && id != null && db.delete(TABLE, "id = ?", new String[]{id}) > 0;
        }
        if (removed) {
            // This runs outside the lock for the same reason as in updateDbName. forgetId drops
            // every known task that carries this id.
            manager.forgetId(id);
        }
        return removed;
    }

    /** Inserts or updates the row of the task's name. */
    synchronized void save(DownloadTask task) {
        SQLiteDatabase db = db();
        if (db == null || task.getName() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("url", task.getUrl());
        values.put("created", task.getCurrentDate());
        values.put("source", task.getDownloadFrom());
        values.put("path", task.getDownloadSavePath());
        values.put("status", task.getStatus());
        values.put("finished", task.getDownloadFinishedSize());
        values.put("total", task.getDownloadTotalSize());
        // Updating in place keeps the row's _id, so a progress save does not move the task in
        // loadAll's newest-first order. Only a missing row is inserted, and then the name column
        // is added to the values.
        if (db.update(TABLE, values, "name = ?", new String[]{task.getName()}) == 0) {
            values.put("name", task.getName());
            db.insert(TABLE, null, values);
        }
    }

    synchronized void deleteByName(String name) {
        SQLiteDatabase db = db();
        if (db != null && name != null) {
            db.delete(TABLE, "name = ?", new String[]{name});
        }
    }

    /** All stored tasks, newest first. */
    synchronized List<DownloadTask> loadAll() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // _id is the integer primary key, and new rows normally get a larger value, so the rows
        // inserted last come first.
        Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static DownloadTask read(Cursor c) {
        DownloadTask task = new DownloadTask();
        task.setId(c.getString(0));
        task.setName(c.getString(1));
        task.setUrl(c.getString(2));
        task.setCurrentDate(c.getString(3));
        task.setDownloadFrom(c.getString(4));
        task.setDownloadSavePath(c.getString(5));
        task.status = c.getInt(6);
        task.downloadFinishedSize = c.getLong(7);
        task.downloadTotalSize = c.getLong(8);
        return task;
    }

    /** The database of the manager's current Context; null before the first init. */
    private SQLiteDatabase db() {
        Context context = manager.context();
        if (context == null) {
            return null;
        }
        // Contexts are compared by reference, matching the manager's own check in init. A new
        // Context closes the old helper so that later calls use the database of the latest init.
        if (helper == null || helper.context != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(context);
        }
        // The first open on a Context runs onCreate, which builds the table.
        return helper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {

        final Context context;

        Helper(Context context) {
            super(context, "tumbload_downloads.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, id TEXT, "
                    + "name TEXT UNIQUE, url TEXT, created TEXT, source TEXT, path TEXT, "
                    + "status INTEGER, finished INTEGER, total INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
