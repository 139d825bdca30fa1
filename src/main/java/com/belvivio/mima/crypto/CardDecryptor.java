/*
 * Reads a card file in fixed-size blocks, decrypting each with a cipher seeded from the password.
 * The file holds a 32-byte marker at offset 0, a 4-byte category code at 32, a 4-byte field count
 * at 36, and 512-byte field blocks from offset 40, the same layout CardEncryptor writes. The
 * marker must decrypt to the expected string and the code must name a known category before any
 * fields are read. Every failure returns null and records a message in instance state that
 * getErrorMessage exposes.
 */
package com.belvivio.mima.crypto;

import com.belvivio.mima.model.CardField;
import com.belvivio.mima.template.Template;
import com.belvivio.util.Digest;
import com.belvivio.util.SeededCipher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// 解密加密文件的类
public class CardDecryptor {
    /**
     * Seeded once from the constructor's password and reused for every block of every file this
     * instance reads.
     */
    private final SeededCipher cipher; // 加解密密钥
    private Digest codec = new Digest();

    /**
     * Overwritten by each failure and not reset on success, so getErrorMessage after a successful
     * call may still show an older failure.
     */
    private int errorCode = 0;        //出错码
    private String errorMessage = ""; //出错信息

    private final int errorNullArgument = 1; // 参数为空引起的错误
    private final int errorDecodeFailed = 2; // 解码失败
    private final int errorReadFailed = 3;   // 读取文件失败
    private final int errorFormatInvalid = 4; // 格式错误


    public CardDecryptor(String password) {
        this.cipher = new SeededCipher(password);
    }

    private boolean isEncryptedMarker(String marker) {
        return "jiami_mima".equals(marker);
    }

    private Template createCard(String cardType) {
        return AccountCategories.createCard(cardType);
    }

    // 解密加密文件(出错则返回null)
    public Template decryptCard(final File cardFile) {
        // 参数检查
        if (cardFile == null) {
            this.errorCode = errorNullArgument;
            this.errorMessage = "decryptBaseCard()的file参数为空";
            return null;
        }

        // 检查文件是否为加密文件
        byte[] encryptFlag = readBytes(cardFile, 0, 32);    // 读取标识加密符号(32字节)
        // readBytes has already recorded the reason, except for a file shorter than 32 bytes,
        // where it returns null without setting a message.
        if (encryptFlag == null) {
            return null;
        }

        encryptFlag = cipher.decrypt(encryptFlag); // 解密加密标识
        if (encryptFlag == null) {
            this.errorCode = errorDecodeFailed;
            this.errorMessage = cipher.getErrorMessage();
            return null;
        }

        // trim drops padding around the decoded text before the exact comparison with the marker.
        String marker = codec.bytesToString(encryptFlag).trim(); // 字节转字符串

        if (!isEncryptedMarker(marker)) {
            this.errorCode = errorFormatInvalid;
            this.errorMessage = "验证文件时，文件不是加密文件";
            return null;
        }

        // 读取类型编码(4字节)
        byte[] categoryBytes = readBytes(cardFile, 32, 4);
        if (categoryBytes == null) {
            return null;
        }

        categoryBytes = cipher.decrypt(categoryBytes); // 解密
        if (categoryBytes == null) {
            this.errorCode = errorDecodeFailed;
            this.errorMessage = cipher.getErrorMessage();
            return null;
        }

        // 根据类型编码创建卡片对象
        String typeCode = codec.bytesToString(categoryBytes).trim();
        // An unrecognised code, e.g. "09", makes AccountCategories.createCard return null, and
        // decoding stops here.
        Template card = createCard(typeCode);
        if (card == null) {
            this.errorCode = errorFormatInvalid;
            this.errorMessage = "解密具体card时出现错误";
            return null;
        }

        // 读取属性个数(4字节)
        byte[] fieldCountBytes = readBytes(cardFile, 36, 4);
        if (fieldCountBytes == null) {
            return null;
        }

        fieldCountBytes = cipher.decrypt(fieldCountBytes);
        if (fieldCountBytes == null) {
            this.errorCode = errorDecodeFailed;
            this.errorMessage = cipher.getErrorMessage();
            return null;
        }
        if (codec.bytesToString(fieldCountBytes).trim() == null) {
            this.errorCode = errorFormatInvalid;
            this.errorMessage = "解密card的属性个数错误";
            return null;
        }

        // 读取所有属性字段
        int readOffset = 36 + 4;
        // Resets the card's write position so that stored fields start from its first slot.
        card.resetWriteIndex();
        while (true) {
            // Field blocks are read until fewer than 512 bytes remain; readBytes then returns null
            // and the loop ends, so trailing bytes shorter than a full block are ignored. For
            // example, a 1064-byte file gives (1064 − 40) / 512 = 2 fields.
            byte[] cardFieldBytes = readBytes(cardFile, readOffset, 512);
            if (cardFieldBytes == null) {
                break;
            }

            // A block that fails to decrypt aborts the whole card rather than being skipped.
            cardFieldBytes = cipher.decrypt(cardFieldBytes);
            if (cardFieldBytes == null) {
                this.errorCode = errorDecodeFailed;
                this.errorMessage = cipher.getErrorMessage();
                return null;
            }

            CardField cardField = new CardField(cardFieldBytes);
            card.storeField(cardField);
            readOffset += 512;
        }

        return card;
    }

    /**
     * Reads exactly readLen bytes starting at readIndex, opening and closing the file on every
     * call. Returns null on bad arguments, on an I/O error or on a short read.
     */
    private byte[] readBytes(File inFile, long readIndex, int readLen) {
        byte[] bytes = null; // 默认返回为空
        RandomAccessFile src = null;

        if ((inFile != null) && (readIndex >= 0) && (readLen >= 0)) {
            bytes = new byte[readLen];
            // 读文件
            try {
                src = new RandomAccessFile(inFile, "r");
                src.seek(readIndex);
                // A single read may return fewer bytes than asked for, or -1 past end of file. Any
                // count other than readLen is treated as failure.
                int len = src.read(bytes);
                if (len != readLen) {
                    bytes = null;
                }

            } catch (IOException e) {
                bytes = null;
                e.printStackTrace();
                this.errorCode = errorReadFailed;
                this.errorMessage = e.getMessage();
            } finally {
                // Closed in finally so the handle is released on both success and exception.
                if (src != null) {
                    try {
                        src.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            this.errorCode = errorReadFailed;
            this.errorMessage = "readFile()的参数为空";
        }

        return bytes;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
