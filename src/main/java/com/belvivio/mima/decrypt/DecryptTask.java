/*
 * Re-keys every file under the encryption cache folder: each one is decrypted with the old key
 * into a Template and then encrypted again with the new key. decryptAll checks both keys and
 * starts a depth-first walk. decryptRecursive counts each regular file and tallies the result of
 * decryptFile. The counters keep growing across calls on the same instance.
 */
package com.belvivio.mima.decrypt;

import com.belvivio.mima.crypto.CacheFolders;
import com.belvivio.mima.crypto.CardDecryptor;
import com.belvivio.mima.crypto.CardEncryptor;
import com.belvivio.mima.template.Template;

import java.io.File;

public class DecryptTask {
    private int fileCount = 0;
    private int successCount = 0;
    private int failCount = 0;

    /**
     * Returns true only when decryption, re-encryption and the final rename all succeed; a null
     * Template from the decryptor ends it with false before anything is written.
     */
    private boolean decryptFile(File file, String oldKey, String newKey) {
        CardDecryptor decryptor = new CardDecryptor(oldKey);
        Template template = decryptor.decryptCard(file);
        if (template == null) {
            return false;
        }

        // re-encrypt into a temp file, then replace the original with it
        CardEncryptor encryptor = new CardEncryptor(newKey);
        // The temp file sits beside the original, e.g. card.dat becomes card.dat_1, so the later
        // rename stays within one directory.
        File tempFile = new File(file.getParentFile(), file.getName() + "_1");
        if (encryptor.encryptCard(template, tempFile) == null) {
            tempFile.delete();
            return false;
        }

        // The original is removed before the rename, and the rename's result becomes the method's
        // result.
        file.delete();
        return tempFile.renameTo(file);
    }

    private void decryptRecursive(File rootFile, String oldKey, String newKey) {
        if (rootFile.isFile()) {
            fileCount++;
            if (decryptFile(rootFile, oldKey, newKey)) {
                successCount++;
            } else {
                failCount++;
            }
        }
        else if (rootFile.isDirectory()) {
            File[] subfiles = rootFile.listFiles();
            int subCount = subfiles.length;
            for (int i = 0; i < subCount; i++) {
                decryptRecursive(subfiles[i], oldKey, newKey);
            }
        }
    }

    public boolean decryptAll(String oldKey, String newKey) {
        if (oldKey == null || newKey == null) {
            return false;
        }
        File rootFile = CacheFolders.getEncryptFolder();
        if (rootFile != null && rootFile.exists()) {
            decryptRecursive(rootFile, oldKey, newKey);
        }
        return true;
    }
}
