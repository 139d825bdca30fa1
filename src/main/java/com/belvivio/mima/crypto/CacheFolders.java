/*
 * Resolves the app's storage folders under the root directory from FilePaths, creating each on
 * demand. These are an encrypted-data folder with one subfolder per category name, and a
 * decryption cache folder. Every folder getter returns null when the root is null, and
 * countEncryptedFiles walks the encrypted tree recursively.
 */
package com.belvivio.mima.crypto;

import com.belvivio.util.FilePaths;

import java.io.File;

// 密文目录与解密缓存目录
public class CacheFolders {
    /**
     * This is an instance field, which is why getDecryptCacheFolder is an instance method while
     * the other folder getters are static.
     */
    private final String cacheFolderName = "decrpt_folder_cache";

    // 获取根目录
    public static File getRootFolder() {
        return FilePaths.getRootDir();
    }

    // 获取密文目录
    public static File getEncryptFolder() {
        File encrptFolder = null;
        File rootFolder = getRootFolder();
        if (rootFolder != null) {
            encrptFolder = new File(rootFolder, "encrypt_folder");
            if (!encrptFolder.exists()) {
                encrptFolder.mkdirs();
            }
        }
        return encrptFolder;
    }

    // 获取缓存目录
    public File getDecryptCacheFolder() {
        File cacheFolder = null;
        File rootFolder = getRootFolder();
        if (rootFolder != null) {
            cacheFolder = new File(rootFolder, cacheFolderName);
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }
        }
        return cacheFolder;
    }

    // 获取分类文件夹
    public static File getCategoryFolder(String category) {
        File categoryFolder = null;
        File encrptFolder = getEncryptFolder();

        if (encrptFolder != null) {
            // 获取分类名称
            String categoryName = AccountCategories.getNameByCode(category);
            // Maps the code to its display name, so "03" gives encrypt_folder/QQ. An unknown code
            // yields "未知", and then no folder is created or returned.
            categoryFolder = "未知".equals(categoryName) ? null : new File(encrptFolder, categoryName);
            if (categoryFolder != null && !categoryFolder.exists()) {
                categoryFolder.mkdirs();
            }
        }
        return categoryFolder;
    }

    // 确保文件夹存在
    public boolean ensureFolders() {
        // These calls run only for their side effect of creating the folders; the returned File
        // objects are discarded.
        getEncryptFolder();
        getDecryptCacheFolder();
        return true;
    }


    /**
     * Counts regular files at any depth. A null or missing path counts 0, and so does a directory
     * whose listFiles returns null.
     */
    private static int countFiles(File f) {
        if (f != null && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) return 0;
            int count = 0;
            for (File file : files) {
                count += countFiles(file);
            }
            return count;
        } else if (f != null && f.isFile()) {
            return 1;
        } else {
            return 0;
        }
    }

    // 获取密文文件夹下密文文件个数
    public static int countEncryptedFiles() {
        return countFiles(getEncryptFolder());
    }
}
