package com.caldanor.tumbload;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Test-side system download manager (use with @Config(shadows = DownloadServiceStandIn.class)):
 * Robolectric's, driven by the test through its ShadowRequests, except that its cursor also
 * answers getInt for the size columns, as the system's SQLite cursor does (Robolectric's gives 0).
 */
@Implements(DownloadManager.class)
public class DownloadServiceStandIn extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                if (column == getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        || column == getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) {
                    return (int) getLong(column);
                }
                return super.getInt(column);
            }
        };
    }
}
