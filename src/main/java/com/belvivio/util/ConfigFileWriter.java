/*
 * Writes a byte array into a file and reports success as a boolean, logging failures instead of
 * throwing them.
 */
package com.belvivio.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ConfigFileWriter {
    public static boolean writeIntoFile(File file, byte[] dataBytes){
        RandomAccessFile out = null;
        boolean success;

        try{
            // Mode "rw" creates the file if it is missing. Writing starts at offset 0 without
            // truncating, so old bytes beyond dataBytes.length stay in the file.
            out = new RandomAccessFile(file, "rw");
            out.write(dataBytes);
            success = true;
        }catch (FileNotFoundException ex){
            ex.printStackTrace();
            Log.e("", "writeIntoFile方法中创建随机读写文件失败"+ex);
            success = false;
        }catch (IOException ex){
            Log.e("", "向配置文件写入数据出现IOException:"+ex.getMessage());
            ex.printStackTrace();
            success = false;
        }finally {
            // A failed close is only printed and does not change the returned result.
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }
}
