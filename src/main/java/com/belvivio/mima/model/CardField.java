package com.belvivio.mima.model;

import com.belvivio.util.Digest;

import java.util.Arrays;

/**
 * 卡片的一个字段，存储时占512字节(256个UTF-16字符)：
 * 类型2字符、名称16字符、值236字符、编码2字符
 */
public class CardField {

    /**
     * Byte sizes of type, name, value and code. Offsets are 0, 4, 36 and 508, for a total of 512.
     */
    private static final int[] SIZES = {4, 32, 472, 4};

    private String type;  // 05主字段 01/07文本 02/08数字 06/09邮箱或网址 03日期 04备注(07/08/09为必填)

    private String name;

    private String value;

    private String code;  // 主字段为分类编码，98未填写的模板占位，99用户已填写

    public CardField(String type, String name, String value, String code) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.code = code;
    }

    /**
     * copyOfRange pads a short array with zero bytes, but an array shorter than 508 bytes throws.
     */
    public CardField(byte[] bytes) {
        Digest digest = new Digest();
        String[] parts = new String[SIZES.length];
        for (int i = 0, pos = 0; i < SIZES.length; pos += SIZES[i++]) {
            parts[i] = digest.bytesToString(Arrays.copyOfRange(bytes, pos, pos + SIZES[i]));
        }
        type = parts[0];
        name = parts[1];
        value = parts[2];
        code = parts[3];
    }

    public byte[] toBytes() {
        Digest digest = new Digest();
        String[] parts = {type, name, value, code};
        // Always 512 bytes. Each part is written into its own fixed-size buffer, so it never
        // spills into the next part.
        byte[] bytes = new byte[512];
        for (int i = 0, pos = 0; i < SIZES.length; pos += SIZES[i++]) {
            byte[] part = new byte[SIZES[i]];
            digest.stringToBytes(parts[i], part);
            System.arraycopy(part, 0, bytes, pos, part.length);
        }
        return bytes;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // 列表中显示的文字
    public String getHint() {
        // Same as getValue.
        return value;
    }
}
