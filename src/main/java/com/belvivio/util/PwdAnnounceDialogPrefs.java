/*
 * Records in private preferences whether the password notice dialog has already been shown.
 * hasShownPwdAnnounceDialog reads false until markPwdAnnounceDialogShown commits true.
 */
package com.belvivio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PwdAnnounceDialogPrefs {
    /**
     * Any Context works because it is used only to open the preference file.
     */
    private Context context;

    public PwdAnnounceDialogPrefs(Context context) {
        this.context = context;
    }

    public boolean hasShownPwdAnnounceDialog(){
        SharedPreferences prefs = context.getSharedPreferences("show_pwd_announce_dialog"  ,
                Context.MODE_PRIVATE);
        return prefs.getBoolean("showed_pwd_announce_dialog" , false);
    }

    public boolean markPwdAnnounceDialogShown(){
        SharedPreferences.Editor editor = context.getSharedPreferences("show_pwd_announce_dialog",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("showed_pwd_announce_dialog" , true);
        // commit() writes synchronously and returns false if the flag could not be saved.
        return editor.commit();
    }
}
