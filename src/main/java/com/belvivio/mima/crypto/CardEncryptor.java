/*
 * Serialises a card template into one encrypted file with the layout CardDecryptor reads. That
 * layout is a 32-byte marker block, a 4-byte type code, a 4-byte field count, then one 512-byte
 * block per field. Each piece is converted to a fixed-size byte array, encrypted with the
 * password-seeded cipher, and copied into a buffer sized from the field count, which is then
 * written in one go. Failures return null and leave a code and message in instance fields.
 */
package com.belvivio.mima.crypto;

import com.belvivio.mima.model.CardField;
import com.belvivio.mima.template.Template;
import com.belvivio.util.Digest;
import com.belvivio.util.SeededCipher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// 加密管理类
public class CardEncryptor {
    private final String basePath = "E:/";
    /**
     * Seeded once from the constructor's password; a CardDecryptor must be built with the same
     * password to read the output.
     */
    private final SeededCipher cipher; // 加解密密钥
    private Digest codec = new Digest();

    /**
     * Set by each failure and not reset on success.
     */
    private int errorCode = 0;        //出错码
    private String errorMessage = ""; //出错信息

    private final int errorNullArgument = 1; // 参数为空引起的错误
    private final int errorEncodeFailed = 2; // 加密错误
    private final int errorWriteFailed = 3; // 写文件错误

    public CardEncryptor(String password) {
        this.cipher = new SeededCipher(password);
    }

    // 把加密后的数据写入文件(失败返回null)
    @SuppressWarnings("resource")
    private File writeFile(final String typeName, final byte[] output, File outfile) {
        // Tracks whether the write finished, so the file is returned only after both write and
        // setLength have succeeded.
        boolean result = false;

        // 检查参数
        if ((typeName == null) || (output == null) || (outfile == null)) {
            this.errorCode = errorNullArgument;
            this.errorMessage = "writeFile()的参数为空";
            return null;
        }

        RandomAccessFile dst = null;
        try {
            // Mode "rw" creates the file if it does not exist.
            dst = new RandomAccessFile(outfile, "rw");
            dst.write(output);
            // Truncates the file to the buffer size. Otherwise a longer earlier file would leave
            // stale bytes that CardDecryptor, which reads 512-byte blocks to end of file, could
            // take as extra fields.
            dst.setLength(output.length);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            this.errorCode = errorWriteFailed;
            this.errorMessage = e.getMessage();
        } finally {
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result ? outfile : null;
    }

    // 加密卡片并写入文件
    public File encryptCard(final Template card, File outFile) {
        // 检测参数
        if (card == null) {
            this.errorCode = errorNullArgument;
            this.errorMessage = "encryptBaseCard()的ICardInterface参数为空";
            return null;
        }

        // 存储输出数据
        // 注意：由于采用定长字符串，所以写盘字节数可以由ICardInterface中的属性项个数决定
        // 40 = 32 + 4 + 4
        final int maxWriteBytes = card.getFieldCount() * 256 * 2 + 40;
        // For example, 3 fields give 3 × 512 + 40 = 1576 bytes. System.arraycopy throws
        // IndexOutOfBoundsException if the encrypted pieces add up to more than this.
        final byte[] output = new byte[maxWriteBytes];

        // 写入加密标识(32字节)
        String cipherName = card.getCipherName();
        // The marker is placed in a fixed 32-byte block so the type code always begins at offset
        // 32.
        byte[] writeBytes = new byte[32];
        if (!codec.stringToBytes(cipherName, writeBytes)) {
            this.errorCode = errorNullArgument;
            this.errorMessage = codec.getErrorMessage();
            return null;
        }

        byte[] cipherBytes = cipher.encrypt(writeBytes); // 加密标识字符串
        System.arraycopy(cipherBytes, 0, output, 0, cipherBytes.length); // 把加密的标识符写入输出文件缓冲区
        int innerIndex = cipherBytes.length; // 存储已经写入缓冲区的字节数

        // 写入具体类型的编号
        String typeCode = card.getTypeCode();
        // Four bytes hold the two-digit category code such as "05"; CardDecryptor trims the
        // decoded text before looking it up.
        writeBytes = new byte[4];
        if (!codec.stringToBytes(typeCode, writeBytes)) {
            this.errorCode = errorNullArgument;
            this.errorMessage = codec.getErrorMessage();
            return null;
        }
        cipherBytes = cipher.encrypt(writeBytes); // 加密类型编号
        if (cipherBytes != null) {
            System.arraycopy(cipherBytes, 0, output, innerIndex, cipherBytes.length); // innerIndex=32
            innerIndex += cipherBytes.length; // innerIndex=36
        } else {
            this.errorCode = errorEncodeFailed;
            this.errorMessage = cipher.getErrorMessage();
            return null;
        }

        // 写入属性个数(转换为四个字节)
        String fieldCount = ("" + card.getFieldCount());
        // The count is stored as decimal text (12 becomes "12"), not as a binary integer, so it
        // must fit in four bytes as text.
        writeBytes = new byte[4];
        if (!codec.stringToBytes(fieldCount, writeBytes)) {
            this.errorCode = errorNullArgument;
            this.errorMessage = codec.getErrorMessage();
            return null;
        }
        cipherBytes = cipher.encrypt(writeBytes); // 加密
        if (cipherBytes != null) {
            System.arraycopy(cipherBytes, 0, output, innerIndex, cipherBytes.length); // innerIndex=36
            innerIndex += cipherBytes.length; // innerIndex=40
        } else {
            this.errorCode = errorEncodeFailed;
            this.errorMessage = cipher.getErrorMessage();
            return null;
        }

        // 写入具体账户的加密信息(每个属性项256 * 2=512字节)
        card.resetReadIndex();
        while (true) {
            CardField cardField = card.nextField();
            if (cardField == null) {
                break; // 表示属性项已经读完
            }

            // Each field becomes its own byte block before encryption. innerIndex advances by the
            // encrypted length, so the blocks sit back to back from offset 40.
            writeBytes = cardField.toBytes();
            cipherBytes = cipher.encrypt(writeBytes); // 加密
            if (cipherBytes != null) {
                System.arraycopy(cipherBytes, 0, output, innerIndex, cipherBytes.length);
                innerIndex += cipherBytes.length;
            } else {
                this.errorCode = errorEncodeFailed;
                this.errorMessage = cipher.getErrorMessage();
                return null;
            }
        }

        // 把output中的内容写入到文件中(返回写入文件名)
        return writeFile(card.getTypeCode(), output, outFile);
    }
}
