/*
 * Finds the stored login data file and reports whether any of its three security-answer blocks
 * fails the check.
 */
package com.belvivio.util;

import android.content.Context;

import java.io.File;

public class IniValidator {
    private final Context context;

    public IniValidator(Context context) {
        this.context = context;
    }

    /**
     * The SD-card file is preferred when present. The private file is the fallback, and null means
     * neither exists.
     */
    private File findIniFile(Context context){
        File sdCardFile = FilePaths.getSdIniFile();
        File privateFile = FilePaths.getPrivateIniFile(context);

        if(sdCardFile != null && sdCardFile.exists())
            return sdCardFile;
        else if(privateFile.exists())
            return privateFile;

        return null;
    }

    /**
     * Returns true as soon as one of the three answer slots does not decrypt to the marker with
     * the marker itself as key. It returns false when no file exists or all three pass. If
     * readBytes returns null, the PasswordIniData constructor throws a RuntimeException.
     */
    public boolean hasSecurityQuestions(){
        File iniFile = findIniFile(context);
        if(iniFile != null){
            LoginDataReader reader = new LoginDataReader(iniFile);
            byte[] data = reader.readBytes();
            PasswordIniData pdata = new PasswordIniData(data);

            if(!pdata.verifyAnswer("dogoodjiamisofta" , 1) || !pdata.verifyAnswer("dogoodjiamisofta",2) ||
               !pdata.verifyAnswer("dogoodjiamisofta" , 3))
                return true;
        }else{
            return false;
        }

        return false;
    }
}
