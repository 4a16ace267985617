package com.caldanor.download;

import android.os.Environment;

/** Folders of the app. */
public class Env {

    /**
     * The default download folder on Android 10+: {@code <external storage>/Download/tumbload}.
     * Not final: the external storage folder is not fixed for the life of the class (Robolectric
     * gives each test its own), so the engine computes it again in DownloadManager.getInstance()
     * and in DownloadConfig.Builder, which the pages call before they read this field.
     */
    public static String ROOT_DIR2 = rootDir2();

    static void refresh() {
        ROOT_DIR2 = rootDir2();
    }

    private static String rootDir2() {
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/tumbload";
    }
}
