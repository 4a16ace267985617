package com.caldanor.tumbload.downloadmain;

import android.content.Context;
import android.os.Build;

/**
 * Answers questions about the device the app runs on.
 */
public class SystemUtil {

    private final Context context;

    public SystemUtil(Context context) {
        this.context = context;
    }

    /**
     * True on Android 5.0 (API 21) and later.
     */
    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
