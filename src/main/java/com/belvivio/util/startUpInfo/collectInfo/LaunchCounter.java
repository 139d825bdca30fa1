/*
 * Persists a launch count in private preferences; each construction increments it, so creating one
 * instance counts as one launch.
 */
package com.belvivio.util.startUpInfo.collectInfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：软件打开次数计数器
 */
class LaunchCounter {
    SharedPreferences prefs;

    public LaunchCounter(Context ctx) {
        //file name to save data
        prefs = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int ct = prefs.getInt("count", 0);
        // Pre-increment stores the new value: on first run 0 becomes 1.
        editor.putInt("count", ++ct);
        editor.commit();
    }

    public int getCount() {
        return prefs.getInt("count", 0);
    }

}
