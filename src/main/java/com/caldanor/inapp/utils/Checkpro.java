package com.caldanor.inapp.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Tells whether the app still shows ads, i.e. has not been bought.
 */
public class Checkpro {

    /**
     * True while the app is not bought, so ads show. Reads the "in_app" flag of the default
     * preferences, true when unset.
     */
    public boolean checkifpro(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("in_app", true);
    }
}
