package com.belvivio.util;

import java.security.MessageDigest;
import java.util.Arrays;

// 字符串与定长字节缓冲区(UTF-16LE，不足补0)之间的转换，以及摘要计算
public class Digest {
    private String errorMessage = "";

    // 把字符串写入定长缓冲区，每个字符占2字节，超出部分截断
    public boolean stringToBytes(String text, byte[] buf) {
        if (text == null || buf == null) {
            errorMessage = "stringToBytes()的参数为空";
            return false;
        }
        // Zeroing first leaves unused bytes at 0, which bytesToString treats as the end.
        Arrays.fill(buf, (byte) 0);
        // Stops when a whole char no longer fits. For example, "abc" in a 4-byte buffer keeps only
        // "ab".
        for (int i = 0; i < text.length() && i * 2 + 1 < buf.length; i++) {
            buf[i * 2] = (byte) text.charAt(i);
            buf[i * 2 + 1] = (byte) (text.charAt(i) >> 8);
        }
        return true;
    }

    // 把定长缓冲区还原为字符串，遇到0字符结束
    public String bytesToString(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        if (buf == null) {
            errorMessage = "bytesToString()的参数为空";
            return "";
        }
        // An odd trailing byte is ignored.
        for (int i = 0; i + 1 < buf.length; i += 2) {
            char c = (char) ((buf[i] & 0xff) | (buf[i + 1] & 0xff) << 8);
            if (c == 0) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // 计算字符序列的8字节摘要(SHA-256的前8字节)
    public byte[] hashChars(char[] chars) {
        // Two bytes per char, so stringToBytes truncates nothing here.
        byte[] buf = new byte[chars.length * 2];
        stringToBytes(new String(chars), buf);
        try {
            // Only the first 8 of the 32 SHA-256 bytes are kept.
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(buf), 8);
        } catch (Exception e) {
            errorMessage = e.toString();
            return null;
        }
    }

    // 把src复制到dst中
    public boolean matches(byte[] src, byte[] dst) {
        // dst may be longer than src. Its bytes past src.length keep their old values.
        if (src == null || dst == null || src.length > dst.length) {
            errorMessage = "matches()的参数为空或长度不符";
            return false;
        }
        System.arraycopy(src, 0, dst, 0, src.length);
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
