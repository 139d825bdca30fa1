/*
 * Loads the fixed 2120-byte login data block from a file for PasswordIniData to parse.
 */
package com.belvivio.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LoginDataReader {
    private final static String ERR_TAG = "";
    private File file;
    public LoginDataReader(File file){
        this.file = file;
    }

    public byte[] readBytes(){
        byte[] data;
        // A null file logs an error and returns null, which makes the PasswordIniData(byte[])
        // constructor throw.
        if(file == null){
            data = null;
            Log.e(ERR_TAG, "CReadLoginData中mSaveFile为null");
        }else{
            data = new byte[2120];
            // An unreadable file skips reading and returns the zero-filled buffer, not null.
            if(file.canRead()){
                try {
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    // One read call is made, so a file shorter than 2120 bytes leaves the
                    // remaining bytes zero.
                    raf.read(data);

                    try {
                        // A failed close is only printed; the bytes already read are still
                        // returned.
                        raf.close();
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    data = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    data = null;
                }
            }
        }

        return data;
    }
}
