/*
 * Stores a first-launch flag in the private preference file "first_pref". isFirstIn stays true
 * until markNotFirstIn commits false.
 */
package com.belvivio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunPrefs {

    public static boolean isFirstIn(Context context){
        SharedPreferences preferences = context.getSharedPreferences("first_pref" ,
                Context.MODE_PRIVATE);
        return preferences.getBoolean("isFirstIn",true);
    }

    public static boolean markNotFirstIn(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("first_pref",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirstIn",false);
        // commit() writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
