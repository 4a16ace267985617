package com.caldanor.tumbload;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side media scanner (use with @Config(shadows = MediaScannerStandIn.class)): Robolectric's
 * only records the paths, this one calls back at once with each file's MediaStoreStandIn URI.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                callback.onScanCompleted(path, MediaStoreStandIn.uriOf(path));
            }
        }
    }
}
